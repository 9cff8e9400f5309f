package com.elronex.app.data.remote.dto

/** A friend request; `user` is the other party (the sender in the inbox, the addressee in the sent list). */
data class FriendRequestDto(
    val id: String = "",
    val user: UserDto = UserDto(),
)
