package com.elronex.app.data.remote.dto

/** The other side of a conversation: a user, or a business such as a dive centre. */
data class ChatPeerDto(
    val accountId: String = "",
    val nickname: String = "",
    val avatarUrl: String? = null,
)

data class ChatConversationDto(
    val id: String = "",
    val other: ChatPeerDto = ChatPeerDto(),
)

data class ChatAttachmentDto(
    val url: String? = null,
    val type: String? = null,
)

/** A message; messageType is "text", "photo", "video" or "voice". The local* flags belong to unsent copies only. */
data class ChatMessageDto(
    val id: String = "",
    val senderId: String? = null,
    val senderName: String? = null,
    val senderAvatarUrl: String? = null,
    val content: String? = null,
    val messageType: String? = null,
    val attachments: List<ChatAttachmentDto>? = null,
    val createdAt: String? = null,
    @Transient val localSending: Boolean = false,
    @Transient val localFailed: Boolean = false,
)

/** One page of a thread, oldest first; hasMore says whether older messages remain. */
data class ChatMessagesPage(
    val items: List<ChatMessageDto> = emptyList(),
    val hasMore: Boolean = false,
)
