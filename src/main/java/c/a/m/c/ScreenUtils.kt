package c.a.m.c

import com.oh.framework.app.base.BaseApplication

object ScreenUtils {
    fun getScreenWidth(): Int = BaseApplication.getContext().resources.displayMetrics.widthPixels
}
