package permission

interface PermissionCallback {
    fun onGranted(permissions: ArrayList<String>, allGranted: Boolean)
    fun onDenied(permissions: ArrayList<String>, doNotAskAgain: Boolean)
}
