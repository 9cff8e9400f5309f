package com.elronex.app.ui.navigation

import com.elronex.app.data.remote.dto.UserDto

/** Which signed-in shell "home" shows: diver tabs, or one of the partner shells. */
enum class AppShellKind { DIVER, ADMIN, INSTRUCTOR, SHOP }

/** Partner roles get their shell unless they chose the diver shell; everyone else is a diver. */
fun resolveShellKind(user: UserDto?, preferDiverShell: Boolean): AppShellKind {
    if (preferDiverShell) return AppShellKind.DIVER
    return when (user?.role?.trim()?.uppercase()) {
        "DIVE_CENTER_ADMIN", "SUPER_ADMIN" -> AppShellKind.ADMIN
        "INSTRUCTOR" -> AppShellKind.INSTRUCTOR
        "SHOP_ADMIN" -> AppShellKind.SHOP
        else -> AppShellKind.DIVER
    }
}
