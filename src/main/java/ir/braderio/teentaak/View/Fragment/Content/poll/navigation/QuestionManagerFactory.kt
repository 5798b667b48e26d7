/*
 * Maps a QuestionType to a new question manager on each call: flat polls get
 * NormalQuestionManager, grouped polls get GroupQuestionManager.
 */
package ir.braderio.teentaak.View.Fragment.Content.poll.navigation

import ir.braderio.teentaak.View.Fragment.Content.poll.contract.QuestionManager

class QuestionManagerFactory {

    fun createManager(type: QuestionType): QuestionManager {
        return when (type) {
            QuestionType.NO_GROUP -> NormalQuestionManager()
            QuestionType.WITH_GROUP -> GroupQuestionManager()
        }
    }
}
