package app.model.types

enum class UserStatus {
    active,      // فعال
    inactive,    // غیرفعال
    pending,     // در انتظار
}
