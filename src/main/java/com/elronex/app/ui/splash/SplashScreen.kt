/*
 * Shows a branded splash screen whose logo and title fade and grow in while a spinner turns, then
 * picks the first real screen from stored session data. SplashRoute starts the entrance animation
 * and the routing from one effect. After a fixed wait it reads the access token, the cached user
 * JSON and the onboarding flag from graph.tokenStore, and parses the user with graph.gson. It then
 * navigates once, removing "splash" from the back stack.
 */
package com.elronex.app.ui.splash

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.data.remote.dto.needsProfileOnboarding
import kotlinx.coroutines.delay

@Composable
fun SplashRoute(nav: NavHostController, graph: AppGraph) {
    // Starts at 0f and is set to 1f inside the effect, so the first frame draws the start state
    // and animateFloatAsState then animates toward 1f over 1200 ms.
    var startAnimation by remember { mutableFloatStateOf(0f) }
    val alpha by animateFloatAsState(
        targetValue = startAnimation,
        animationSpec = tween(1200, easing = FastOutSlowInEasing),
        label = "splashEntrance",
    )

    // Keyed on Unit, so it runs once when the route enters composition; the 2000 ms delay outlasts
    // the 1200 ms entrance animation.
    LaunchedEffect(Unit) {
        startAnimation = 1f
        delay(2000)
        val token = graph.tokenStore.getAccessToken()
        val userJson = graph.tokenStore.getUserJson()
        val user = if (userJson != null) {
            // Any parse failure leaves user null; with a token present, a null user skips both
            // user checks below and lands on "main".
            try { graph.gson.fromJson(userJson, UserDto::class.java) } catch (_: Throwable) { null }
        } else null
        val onboarded = graph.tokenStore.hasCompletedOnboarding()
        // Branch order decides priority: a null or blank token always goes to onboarding or login,
        // whatever the user data says. With a token, a required password change wins over profile
        // onboarding. Each navigate pops "splash" inclusively, so Back cannot return here.
        when {
            token.isNullOrBlank() && !onboarded ->
                nav.navigate("onboarding") { popUpTo("splash") { inclusive = true } }
            token.isNullOrBlank() ->
                nav.navigate("login") { popUpTo("splash") { inclusive = true } }
            user?.mustChangePassword == true ->
                nav.navigate("change_password") { popUpTo("splash") { inclusive = true } }
            user != null && user.needsProfileOnboarding() ->
                nav.navigate("profile_onboarding") { popUpTo("splash") { inclusive = true } }
            else ->
                nav.navigate("main") { popUpTo("splash") { inclusive = true } }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.primary),
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.mipmap.ic_launcher),
                contentDescription = stringResource(R.string.splash_logo_accessibility),
                modifier = Modifier
                    .size(120.dp)
                    .scale(0.8f + alpha * 0.1f)
                    .alpha(0.5f + alpha * 0.5f),
            )
            Text(
                text = stringResource(R.string.splash_brand_title),
                modifier = Modifier
                    .padding(top = 20.dp)
                    .alpha(0.5f + alpha * 0.5f),
                color = Color.White,
                style = MaterialTheme.typography.headlineLarge,
                fontWeight = FontWeight.Bold,
            )
            // Has no progress value, so it spins indeterminately for the whole wait.
            CircularProgressIndicator(
                modifier = Modifier.padding(top = 28.dp),
                color = Color.White.copy(alpha = 0.85f),
                strokeWidth = 3.dp,
            )
        }
    }
}
