package com.drademex.onetouch.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drademex.onetouch.R;
import com.drademex.onetouch.constants.Constants;
import com.drademex.onetouch.gallery.activities.GalleryActivity;
import com.drademex.onetouch.util.AppRater;

/**
 * The drawer menu: the app's gallery, rating the app, the Facebook page and a contact e-mail.
 */
public class MyMenuFragment extends Fragment implements View.OnClickListener {

    private Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment restored after a configuration change gets no setContext call.
        if (mContext == null) {
            mContext = context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        view.findViewById(R.id.menu_gallery).setOnClickListener(this);
        view.findViewById(R.id.menu_rate).setOnClickListener(this);
        view.findViewById(R.id.menu_facebook).setOnClickListener(this);
        view.findViewById(R.id.menu_contact).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_gallery:
                Intent gallery = new Intent(mContext, GalleryActivity.class);
                gallery.putExtra(GalleryActivity.SOURCE_DIRECTORY, Constants.APP_DIRECTORY_NAME);
                mContext.startActivity(gallery);
                break;
            case R.id.menu_rate:
                AppRater.openStorePage(mContext);
                break;
            case R.id.menu_facebook:
                // The Facebook app opens the page itself when it is installed; else the browser.
                Intent facebook = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://facewebmodal/f?href=" + Constants.DRADEMEX_FACEBOOK_PAGE_URL));
                facebook.setPackage(Constants.FACEBOOK_PACKAGE_NAME);
                if (facebook.resolveActivity(mContext.getPackageManager()) == null) {
                    facebook = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.DRADEMEX_FACEBOOK_PAGE_URL));
                }
                mContext.startActivity(facebook);
                break;
            case R.id.menu_contact:
                mContext.startActivity(new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + Constants.CONTACT_EMAIL)));
                break;
            default:
                break;
        }
    }
}
