package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

// Request data class
@Serializable
data class AddCommentRequest(
    val content: String
)
