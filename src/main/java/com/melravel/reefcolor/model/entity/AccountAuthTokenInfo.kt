/*
 * Bundles an access token and a refresh token with the user id, home region and API base URL;
 * every property is required.
 */
package com.melravel.reefcolor.model.entity

data class AccountAuthTokenInfo(
    val access_token: String,
    val api_base_url: String,
    val expires_in: Int,
    val home_region: String,
    val is_new_user: Boolean,
    val refresh_token: String,
    val user_id: String,
)
