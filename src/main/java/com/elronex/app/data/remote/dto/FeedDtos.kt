package com.elronex.app.data.remote.dto

/** A feed post with its author, photos (absolute URLs), the attached dive and the comments, oldest first. */
data class FeedPostDto(
    val id: String = "",
    val author: UserDto? = null,
    val text: String = "",
    val photos: List<String>? = null,
    val diveLog: DiveLogDto? = null,
    val comments: List<FeedCommentDto>? = null,
    val createdAt: String? = null,
)

data class FeedCommentDto(val id: String = "", val author: UserDto? = null, val text: String = "")

/** POST a post: the text, the uploaded photos' URLs and the id of one of the user's dives. */
data class CreateFeedPostRequest(val text: String, val photos: List<String>, val diveLogId: String?)
