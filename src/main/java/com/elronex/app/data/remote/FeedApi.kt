/*
 * Declares the Retrofit calls for the social feed: listing posts, creating, editing and deleting
 * one by id, and adding a comment to a post.
 */
package com.elronex.app.data.remote

import com.elronex.app.data.remote.dto.CreateFeedPostRequest
import com.elronex.app.data.remote.dto.FeedCommentDto
import com.elronex.app.data.remote.dto.FeedPostDto
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface FeedApi {
    /** All posts, newest first. */
    @GET("api/feed")
    suspend fun posts(): List<FeedPostDto>

    /**
     * Create takes a typed request, while update and addComment send plain string maps whose field
     * names rest with the callers.
     */
    @POST("api/feed/posts")
    suspend fun create(@Body body: CreateFeedPostRequest): FeedPostDto

    /** Only the author may edit or remove a post. */
    @PATCH("api/feed/posts/{id}")
    suspend fun update(@Path("id") id: String, @Body body: Map<String, String>): FeedPostDto

    @DELETE("api/feed/posts/{id}")
    suspend fun delete(@Path("id") id: String)

    @POST("api/feed/posts/{id}/comments")
    suspend fun addComment(@Path("id") id: String, @Body body: Map<String, String>): FeedCommentDto
}
