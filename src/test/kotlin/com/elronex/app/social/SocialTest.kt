/*
 * Tests the social tab. The UI tests cover finding users and sending a friend request, the
 * one-letter search warning, answering incoming requests, and opening a friend's profile or chat.
 * Most tests act through the SocialHarness helpers and then read server.friendRequests, areFriends
 * or chatMessages. The last test builds SocialViewModel on app.graph with no screen and checks its
 * search rules directly.
 */
package com.elronex.app.social

import com.elronex.app.R
import com.elronex.app.ui.social.SocialViewModel
import com.elronex.stub.addFriendRequest
import com.elronex.stub.addUser
import com.elronex.stub.areFriends
import com.elronex.stub.befriend
import com.elronex.stub.chatMessages
import com.elronex.stub.friendRequests
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SocialTest : SocialHarness() {
    /** Opens the social tab with Bob on the server and searches for [query]. */
    private fun search(query: String) {
        // Waiting for the requests heading ensures the tab has loaded before type writes into the
        // first text field. That first field must be the search field.
        twoUsers()
        openTab("social")
        waitForText(string(R.string.social_friend_requests))
        type(query)
        clickExact(string(R.string.social_add))
    }

    @Test
    fun searchFindsAUserAndSendsAFriendRequest() {
        // Two letters meet the search minimum that the one-letter test below falls short of.
        search("bo")
        waitForText("Bob")
        // beside restricts the match to the add button on Bob's card.
        clickDesc(R.string.social_add_friend, beside = "Bob")
        // Only a pending request from me to Bob counts.
        eventually("request on the server") { server.friendRequests.any { it["fromId"] == me && it["toId"] == bob && it["status"] == "pending" } }
        clickExact(string(R.string.social_sent))
        waitForText(string(R.string.social_pending))
    }

    @Test
    fun aOneLetterSearchAsksForTwoCharacters() {
        search("b")
        waitForText(string(R.string.social_min_query))
    }

    @Test
    fun inboxRequestsAreAcceptedAndDeclined() {
        twoUsers()
        val carol = server.addUser("carol@example.com", "secret123", mapOf("firstName" to "Carol"))
        server.addFriendRequest(bob, me)
        // Only Carol's request id is kept: her decline is checked by status, while Bob's
        // acceptance is checked through areFriends.
        val fromCarol = server.addFriendRequest(carol, me)
        openTab("social")
        waitForText("Carol")
        clickDesc(R.string.social_decline, beside = "Carol")
        eventually("declined") { server.friendRequests.first { it["id"] == fromCarol }["status"] == "declined" }
        clickDesc(R.string.social_accept, beside = "Bob")
        eventually("friends") { server.areFriends(me, bob) }
        waitForText(string(R.string.social_friends))
        clickDesc(R.string.social_chat, beside = "Bob")   // Bob is now listed as a friend, with a chat button
    }

    @Test
    fun friendsProfileOpens() {
        twoUsers()
        server.befriend(me, bob)
        openTab("social")
        clickExact("Bob")
        waitForText(string(R.string.user_profile_title))
        waitForText(string(R.string.user_profile_total_dives))
    }

    @Test
    fun chatWithAFriendOpensFromSocial() {
        twoUsers()
        server.befriend(me, bob)
        openTab("social")
        clickDesc(R.string.social_chat, beside = "Bob")
        waitForText(string(R.string.chat_no_messages_yet))
        type("Hi Bob")
        clickDesc(R.string.chat_send)
        eventually("message on the server") { server.chatMessages.any { it["content"] == "Hi Bob" && it["senderId"] == me } }
    }

    @Test
    fun searchNeedsTwoCharactersAndLeavesFriendsOut() {
        twoUsers()
        server.befriend(me, bob)
        // The view model is built straight from the app's graph. It starts loading its lists, so
        // the test waits for loading to end before searching.
        val vm = SocialViewModel(app.graph)
        eventually("lists loaded") { !vm.state.value.loading }
        // " b " is three characters, yet it still fails the two-character rule, so the spaces are
        // not counted.
        vm.onQueryChange(" b ")
        vm.runSearch()
        // The error is read with no wait after runSearch. By contrast, the valid search below
        // needs a wait for searching to end.
        assertEquals("ERR_MIN_QUERY", vm.state.value.searchError)
        vm.onQueryChange("bob")
        vm.runSearch()
        eventually("search done") { !vm.state.value.searching }
        // Bob is already a friend, so he is left out. The results are then empty and the flag
        // records that every match was a friend.
        assertTrue(vm.state.value.searchResults.isEmpty())
        assertTrue(vm.state.value.lastSearchAllAlreadyFriends)
    }
}
