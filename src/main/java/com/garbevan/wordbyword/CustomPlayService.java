/*
 * Wraps Google Play Games sign-in, achievements and leaderboards for an Activity. Each show method
 * first checks for a signed-in account. Without one, it launches the sign-in screen and returns,
 * and the host Activity must forward the result to activityResult, which reopens whichever screen
 * the isAchiv and isRating flags select. Once signed in, locally stored progress from Constant is
 * pushed to Play Games just before its screen opens, so scores and achievement progress are sent
 * only when the player asks to view them. The Context passed in must be an Activity for any screen
 * to appear.
 */
package com.garbevan.wordbyword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class CustomPlayService {

    /**
     * Request codes for startActivityForResult; only the sign-in code is matched in
     * activityResult, and the other two just tag the launched screens.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * Set by the caller before a show method to say which screen to reopen once sign-in succeeds;
     * both are cleared when sign-in fails.
     */
    public Boolean isAchiv = false;
    public Boolean isRating = false;


    public CustomPlayService()
    {

    }


    public void activityResult(int requestCode, int resultCode, Intent intent, final Context context)
    {
        if (requestCode == RC_SIGN_IN)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            try
            {
                // getResult throws ApiException when sign-in was cancelled or failed, which skips
                // both reopen calls.
                task.getResult(ApiException.class);
                if (isAchiv)
                    showAchievements(context);
                if (isRating)
                    showLeaderboard(context);
            }
            catch (ApiException apiException)
            {
                isAchiv=false;
                isRating=false;
            }
        }
    }

    public void showAchievements(final Context context)
    {

        if (!isSignedIn(context))
        {
            startSignInIntent(context);
            return;
        }

        // The achievements intent is requested with the account from the check above; everything
        // below runs later, in the success callback.
        Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // Each stored counter is sent as an increment only when it is non-zero
                        // (the first only when positive), so a zero counter reports nothing.
                        int withoutLife = Constant.GetAchivWithoutLife(context);
                        int firstAss = Constant.GetAchivFirstAss(context);
                        int use50  = Constant.GetAchivUse50(context);
                        int words  = Constant.GetAchiv1000Words(context);

                        if (withoutLife > 0)
                        {
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .increment("CgkI566PtrwREAIQAw",withoutLife);
                        }
                        if (firstAss!=0)
                        {
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .increment("CgkI566PtrwREAIQBA",firstAss);
                        }
                        if (use50!=0)
                        {
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .increment("CgkI566PtrwREAIQBQ",use50);
                        }
                        if (words!=0)
                        {
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .increment("CgkI566PtrwREAIQBw",words);
                        }


                        // A Context that is not an Activity still sends the increments but shows
                        // no screen.
                        if (context instanceof Activity)
                            ((Activity)context).startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });
    }

    private boolean isSignedIn(Context context)
    {
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    private void startSignInIntent(Context context) {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(context,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        Intent intent = signInClient.getSignInIntent();
        if (context instanceof Activity)
            ((Activity)context).startActivityForResult(intent, RC_SIGN_IN);
    }

    public void showLeaderboard(final Context context)
    {
        if (!isSignedIn(context))
        {
            startSignInIntent(context);
            return;
        }

        Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // Sign-in is checked again because this callback runs later than the check
                        // at the top of the method.
                        if (isSignedIn(context))
                        {
                            // The stored level is submitted minus one, so a level of 5 posts a
                            // score of 4; the money value is narrowed with intValue() before it is
                            // submitted.
                            Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context)).submitScore(context.getString(R.string.level), Constant.GetLevel(context)-1);
                            Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context)).submitScore(context.getString(R.string.win_sum), Constant.GetRatingMoney(context).intValue());
                            if (context instanceof Activity)
                                ((Activity)context).startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    }
                });
    }
}
