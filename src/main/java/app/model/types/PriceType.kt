/*
 * Two price kinds, price_credit and price, carrying no string codes.
 */
package app.model.types

enum class PriceType {
    price_credit,price
}
