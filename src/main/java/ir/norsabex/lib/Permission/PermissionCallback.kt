package ir.norsabex.lib.Permission

/** The outcome of MPermission.checkMutiPermission. */
interface PermissionCallback {
    /** The flow ended without every permission: the dialog was closed or one was denied. */
    fun onClose()

    /** Every permission asked for is granted (also when all already were). */
    fun onFinish()

    /** The user denied this permission; position is its index in the list given. */
    fun onDeny(permission: String, position: Int)

    /** The user granted this permission; position is its index in the list given. */
    fun onGuarantee(permission: String, position: Int)
}
