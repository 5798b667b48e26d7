/*
 * Picks the screen for a vitrin code: fromVitrin compares the string with the values of six
 * VitrinType constants and returns the matching activity.
 */
package app.model.types

enum class VitrinActivityType {
    gameActivity,
    bookActivity,
    musicActivity,
    videoActivity,
    storyActivity,
    packageActivity,
    serviceMarketFragment;
    companion object {
        /**
         * For example, "9" matches vitrin_story and gives storyActivity, while "5", "15" or an
         * unknown code matches none and falls back to serviceMarketFragment.
         */
        fun fromVitrin(vitrin: String): VitrinActivityType {
            return when(vitrin) {
                VitrinType.vitrin_video.value -> videoActivity
                VitrinType.vitrin_music.value -> musicActivity
                VitrinType.vitrin_story.value -> storyActivity
                VitrinType.vitrin_book.value -> bookActivity
                VitrinType.vitrin_package.value -> packageActivity
                VitrinType.vitrin_game.value -> gameActivity
                else -> serviceMarketFragment // Default case
            }
        }
    }
}
