// Stand-in for two obscured members of AndroidX's Palette that EducationAdapter and
// MoreEducationCourseAdapter call on the palette generated from a course thumbnail: `palette.f()`,
// a swatch or null (null sends them to a fixed colour), and `swatch.e()`, the Int colour they put
// at the top of the card's gradient; the served palette 1.0.0 has no such members. The colour
// "taken from the thumbnail" is handed on to the palette's dominant swatch (the most common colour
// of the image, null when the palette found none) and that swatch's RGB colour.
package ir.braderio.teentaak.Controller.Adapter.Education

import androidx.palette.graphics.Palette

internal fun Palette.f(): Palette.Swatch? = dominantSwatch

internal fun Palette.Swatch.e(): Int = rgb
