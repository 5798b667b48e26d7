/*
 * Vitrin categories with numeric string codes; VitrinActivityType.fromVitrin maps six of them to
 * activity screens.
 */
package app.model.types

enum class VitrinType ( val value : String ) {
    vitrin_game("1"),
    vitrin_book("2"),
    vitrin_video("3"),
    vitrin_music("4"),
    vitrin_software("5"),
    vitrin_package("7"),
    vitrin_character("8"),
    vitrin_story("9"),
    vitrin_club("15"),
    vitrin_search_type("1"),


}
