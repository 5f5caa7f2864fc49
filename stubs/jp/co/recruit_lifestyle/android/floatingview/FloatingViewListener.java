// Stand-in for the FloatingView library's FloatingViewListener: the callbacks FloatingViewManager
// makes; written for One Touch from its callers, not the library's code.
package jp.co.recruit_lifestyle.android.floatingview;

import android.view.View;

public interface FloatingViewListener {
    void onFinishFloatingView();
    void onFloatingViewChatHeadClick(View view);
    void onFloatingViewLoaded();
}
