/*
 * Registers the my-info entry as a module with its name string, its icon, and MyInfoActivity as
 * the screen it opens.
 */
package com.aldelin.linkage.view.module.myInfo;

import android.content.Context;

import com.aldelin.linkage.R;
import com.aldelin.mobile.library.framework.module.ActivityModule;

public class MyInfoModule extends ActivityModule {

    public MyInfoModule(Context context) {
        super(context);
        this.setModuleNameRes(R.string.module_my_info);
        this.setModuleImgRes(R.drawable.home_icon_my);
        this.setTargetClass(MyInfoActivity.class);
    }

}
