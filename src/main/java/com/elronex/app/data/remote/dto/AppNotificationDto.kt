package com.elronex.app.data.remote.dto

/** One in-app notification; actionUrl is an app link (elronex://...) opened on tap, imageUrl may be relative. */
data class AppNotificationDto(
    val id: String = "",
    val title: String? = null,
    val body: String? = null,
    val actionUrl: String? = null,
    val imageUrl: String? = null,
    val isRead: Boolean = false,
    val createdAt: String? = null,
)
