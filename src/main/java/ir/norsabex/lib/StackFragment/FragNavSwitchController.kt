package ir.norsabex.lib.StackFragment

/**
 * Switches tabs on behalf of a navigation strategy. The implementation is expected to end in
 * [FragNavController.switchTab], usually by selecting the tab in the app's tab bar.
 */
interface FragNavSwitchController {
    fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?)
}
