/*
 * Serializable visibility flag for one member ID; a member is visible unless set otherwise.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class MemberViz(val memberId: String, val isVisible: Boolean = true)
