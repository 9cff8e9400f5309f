/*
 * Two shop types: one selling offline, one selling online.
 */
package com.elronex.app.ui.auth

enum class PartnerRegShopType { OFFLINE, ONLINE }
