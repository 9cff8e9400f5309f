/*
 * Lists the two partner kinds: dive center or shop.
 */
package com.elronex.app.ui.auth

enum class PartnerRegKind { DIVE_CENTER, SHOP }
