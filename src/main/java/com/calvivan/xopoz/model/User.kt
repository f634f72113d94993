package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

// Основная модель пользователя
@Serializable
data class User(
    val secId: String,
    val login: String,
    val displayName: String,
    val ticker: String,
    val role: UserRole = UserRole.USER,
    val devices: List<Device> = emptyList(),
    @Serializable(DateTimeSerializer::class)
    val createdAt: DateTime = DateTime.now()
)
