/*
 * Formats the argument-carrying route strings for the inner navigation graph by slotting ids into
 * fixed path prefixes. Ids are inserted as given.
 */
package com.elronex.app.ui.navigation

/** Builds the routes with arguments of MainShell's inner NavHost; each matches a pattern registered there. */
object InnerRoutes {
    fun userProfile(userId: String) = "user_profile/$userId"
    fun tripDetail(tripId: String) = "trip_detail/$tripId"
    fun tripEdit(tripId: String) = "trip_edit/$tripId"
    fun shopPublic(shopId: String) = "shop_public/$shopId"
    fun diveCenterPublic(centerId: String) = "dive_center_public/$centerId"
    /**
     * A null centre becomes "-", so the last segment is never empty; ("u1", null) gives
     * "instructor_public/u1/-".
     */
    fun instructorPublic(userId: String, centerId: String?) = "instructor_public/$userId/${centerId ?: "-"}"
    fun centerInstructors(centerId: String) = "center_instructors/$centerId"
    fun supportTicketForm(category: String) = "support_ticket_form/$category"
    fun inventoryItemDetail(itemId: String) = "inventory_item_detail/$itemId"
    fun inventoryTicketDetail(ticketId: String) = "inventory_ticket_detail/$ticketId"
    fun businessChatOpen(peerType: String, peerId: String) = "business_chat/$peerType/$peerId"
    /**
     * The route prefix here is "course_edit".
     */
    fun partnerCourseForm(courseId: String) = "course_edit/$courseId"
}
