package com.elronex.app.ui.help

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.ui.profile.HelpRouteBackButton
import com.elronex.app.ui.theme.IosDesign
import com.elronex.app.ui.theme.elroNexTopAppBarColors
import kotlinx.coroutines.launch

/** A new topic for the support chat: an optional subject and the message. */
@Composable
fun AppSupportTopicRoute(graph: AppGraph, innerNav: NavController) {
    SupportForm(
        graph, innerNav, "chat",
        title = stringResource(R.string.support_new_topic_title),
        subjectLabel = stringResource(R.string.support_new_topic_subject_optional),
        subjectRequired = false,
        bodyLabel = stringResource(R.string.support_topic_placeholder),
        sendLabel = stringResource(R.string.support_open_chat_button),
        failedMessage = stringResource(R.string.support_chat_unavailable),
    )
}

/** Feedback ("feedback"), a bug report ("bug") or any other request, by the route's category. */
@Composable
fun SupportTicketFormRoute(graph: AppGraph, innerNav: NavController, category: String) {
    SupportForm(
        graph, innerNav, category,
        title = stringResource(
            when (category) {
                "feedback" -> R.string.support_form_feedback_title
                "bug" -> R.string.support_form_bug_title
                else -> R.string.support_form_other_title
            },
        ),
        subjectLabel = stringResource(R.string.support_ticket_subject),
        subjectRequired = true,
        bodyLabel = stringResource(R.string.support_ticket_body),
        sendLabel = stringResource(R.string.support_ticket_send),
        failedMessage = null,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SupportForm(
    graph: AppGraph,
    innerNav: NavController,
    category: String,
    title: String,
    subjectLabel: String,
    subjectRequired: Boolean,
    bodyLabel: String,
    sendLabel: String,
    failedMessage: String?,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    var subject by remember { mutableStateOf("") }
    var body by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(title) }, navigationIcon = { HelpRouteBackButton(innerNav) }, colors = elroNexTopAppBarColors())
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { inner ->
        Column(Modifier.padding(inner).fillMaxSize().verticalScroll(rememberScrollState()).padding(IosDesign.screenPadding)) {
            OutlinedTextField(subject, { subject = it }, Modifier.fillMaxWidth(), label = { Text(subjectLabel) }, singleLine = true)
            OutlinedTextField(body, { body = it }, Modifier.fillMaxWidth().padding(top = 12.dp), label = { Text(bodyLabel) }, minLines = 5)
            Button(
                onClick = {
                    scope.launch {
                        if (body.isBlank() || (subjectRequired && subject.isBlank())) {
                            snackbar.showSnackbar(context.getString(R.string.support_ticket_fill_required))
                            return@launch
                        }
                        sending = true
                        val sent = runCatching {
                            graph.supportApi().createTicket(
                                mapOf("category" to category, "subject" to subject.trim().ifBlank { null }, "body" to body.trim()),
                            )
                        }
                        sending = false
                        sent.onSuccess {
                            subject = ""
                            body = ""
                            snackbar.showSnackbar(context.getString(R.string.support_ticket_sent))
                        }.onFailure {
                            snackbar.showSnackbar(failedMessage ?: graph.authRepository.parseErrorMessage(it))
                        }
                    }
                },
                enabled = !sending,
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            ) { Text(sendLabel) }
        }
    }
}
