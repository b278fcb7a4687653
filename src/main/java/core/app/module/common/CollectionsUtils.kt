package core.app.module.common

import android.graphics.Path
import com.app.module.common.ViewUtils

object CollectionsUtils {
    fun dp(dp: Float): Float = ViewUtils.dpToPx(dp)

    fun parsePathData(pathData: String, path: Path) = ViewUtils.parsePathData(pathData, path)
}
