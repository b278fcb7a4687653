/*
 * A plain holder that defaults to zeros and an empty path. The three colours are packed colour
 * ints, which PhotoMatcher compares.
 */
package core.app.modules.common

/** A photo of the photo manager: its MediaStore row and the colours of its top, middle and bottom thirds. */
class PhotoInfo {
    var index = 0
    var id = 0L
    var dateAdded = 0L
    var path = ""
    var topColor = 0
    var middleColor = 0
    var bottomColor = 0
}
