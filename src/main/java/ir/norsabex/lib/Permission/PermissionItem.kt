package ir.norsabex.lib.Permission

/** One permission to ask for, with the name and icon shown for it in the request dialog. */
class PermissionItem(val permission: String, val permissionName: String, val permissionIconRes: Int)
