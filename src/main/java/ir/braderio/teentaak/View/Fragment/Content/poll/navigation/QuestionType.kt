/*
 * Selects which manager QuestionManagerFactory builds: flat or grouped polls.
 */
package ir.braderio.teentaak.View.Fragment.Content.poll.navigation

enum class QuestionType {

    NO_GROUP,
    WITH_GROUP,
}
