/*
 * Pairs a TopicCategory with its Category2 subcategories and carries no Gson annotations. The
 * two-argument constructor fills both fields, while the empty one keeps the defaults.
 */
package ir.braderio.teentaak.Model

import java.io.Serializable

class CategoryGroup:Serializable{
    var category: TopicCategory = TopicCategory()
    var subCategoryList: ArrayList<Category2> = arrayListOf()

    constructor(category: TopicCategory, subCategoryList: ArrayList<Category2>) {
        this.category = category
        this.subCategoryList = subCategoryList
    }

    constructor()
}
