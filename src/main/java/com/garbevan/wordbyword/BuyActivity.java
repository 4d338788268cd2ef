/*
 * Runs the coin shop screen, where coins come from in-app purchases through the Play Billing
 * client, from a rewarded video shown through Appodeal, or once from joining a VK group through
 * the VK SDK. Billing results reach purchasesUpdatedListener, which credits coins through
 * AfterBuyEvent and BuyCoins and then consumes the purchase in handlePurchase. After each
 * successful billing connection, CheckOnLostPurchases repeats that path for purchases still owned.
 * Coin totals, the group-joined flag and other settings live in the static Constant helper, and
 * UpdateCoins redraws the balance after every change. Leaving the screen returns to the game or to
 * the start screen, chosen by the from_activity extra.
 */
package com.garbevan.wordbyword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.requests.VKRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends Activity implements DialogInterface.OnDismissListener {

    /**
     * Caller code from the launching intent. A value of 1 sends Back to GameActivity; any other
     * value, including the default 0 when the extra is absent, sends it to StartActivity.
     */
    int from_activity;
    private BillingClient billingClient;
    /**
     * Set by both navigation methods before finishing and never cleared, so a second tap or Back
     * press during the transition does nothing.
     */
    private Boolean inProgress = false;
    private Boolean videoViewed = false;
    /**
     * Holds the uptime of the last billing callback so that its toasts can be throttled.
     */
    private Map<String, Long> lastToastMap = new WeakHashMap<>();

    /**
     * Play Billing delivers purchase results here. The whole body runs only when
     * Constant.LastBuyTimeOk() returns true. Each PURCHASED item is credited first and then
     * consumed, while items in any other state are skipped.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        if(Constant.LastBuyTimeOk()) {

            String buyMessage = "";

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                        AfterBuyEvent(purchase.getSku());
                        handlePurchase(purchase);
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                buyMessage = "Пользователь отменил процесс покупки";
            } else {
                buyMessage = "При покупке произошла ошибка";
            }

            // Skip the toast if another billing toast was shown less than a second ago
            Long lastToast = lastToastMap.get("billingToast");
            // The timestamp is stored on every callback, including successful ones that show no
            // toast. With callbacks at 1000 ms and 1600 ms, diff is 600, which is under 1000, so
            // the second message is dropped.
            long currentTime = SystemClock.uptimeMillis();
            lastToastMap.put("billingToast", currentTime);

            if (lastToast != null) {
                long diff = currentTime - lastToast;
                if(diff < 1000) {return;}
            }

            // A successful result leaves buyMessage empty, so no toast is shown.
            if(!buyMessage.equals("")) {
                Toast.makeText(BuyActivity.this, buyMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Permissions requested by VK.login in TryConnectVK.
     */
    private static VKScope[] sMyScope = {VKScope.WALL, VKScope.PHOTOS, VKScope.GROUPS};

    /**
     * Stays true from the start of a join attempt until it succeeds, which lets onLogin retry
     * JoinGroup after a VK login.
     */
    private boolean isJoinGroup = false;
    /**
     * The reward dialog still waiting for its button tap. onResume redisplays it and onDismiss
     * clears it.
     */
    private Dialog currentDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);

        // Only onRewardedVideoFinished acts. It routes to giveAReward, which opens the dialog that
        // actually credits the coins.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean b) {

            }

            @Override
            public void onRewardedVideoFailedToLoad() {

            }

            @Override
            public void onRewardedVideoShown() {

            }

            @Override
            public void onRewardedVideoShowFailed() {

            }

            @Override
            public void onRewardedVideoFinished(double v, String s) {
                giveAReward();
            }

            @Override
            public void onRewardedVideoClosed(boolean b) {

            }

            @Override
            public void onRewardedVideoExpired() {

            }

            @Override
            public void onRewardedVideoClicked() {

            }
        });

        TakeDensity();
        UpdateCoins();
        UpdateJoinGroup();

        Bundle arguments = getIntent().getExtras();
        if(arguments!=null) {
            from_activity = arguments.getInt("from_activity");
        }

        // The connection is asynchronous, so the buy buttons report that the service is
        // unavailable until onBillingSetupFinished sets billingAvailability.
        ConnectBilling();

        if(Constant.FisrtBuyShow(this)) {
            ShowInfoMessage("монеты можно купить или получить бесплатно, просмотрев рекламное видео или вступив в группу VK");
        }

        Appodeal.hide(this, Appodeal.BANNER);
        Appodeal.hide(this, Appodeal.BANNER_BOTTOM);

        UpdateIfHuawei();
    }

    /**
     * Computes a scale factor once per process, guarded by the static Constant.densityTaked flag.
     * It is heightPixels divided by 580, so a 1160-pixel-high display gives 2.0.
     */
    private void TakeDensity(){
        if(!Constant.densityTaked) {
            Constant.densityTaked = true;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Constant.startDensity = metrics.heightPixels / 580F;
        }
    }

    /**
     * When Constant.isHuawei is set, hides the four buy buttons and both purchase captions,
     * leaving the video and group options.
     */
    private void UpdateIfHuawei(){
        if(!Constant.isHuawei) {return;}

        AutoResizeTextView infoBuyPurch = findViewById(R.id.buy_purchases_text);
        if(infoBuyPurch != null) {
            infoBuyPurch.setVisibility(View.INVISIBLE);
        }
        ImageButton buyBtn1 = findViewById(R.id.buy1btn);
        if(buyBtn1 != null) {
            buyBtn1.setVisibility(View.INVISIBLE);
        }
        ImageButton buyBtn2 = findViewById(R.id.buy2btn);
        if(buyBtn2 != null) {
            buyBtn2.setVisibility(View.INVISIBLE);
        }
        ImageButton buyBtn3 = findViewById(R.id.buy3btn);
        if(buyBtn3 != null) {
            buyBtn3.setVisibility(View.INVISIBLE);
        }
        ImageButton buyBtn4 = findViewById(R.id.buy4btn);
        if(buyBtn4 != null) {
            buyBtn4.setVisibility(View.INVISIBLE);
        }
        AutoResizeTextView infoBuyBottom = findViewById(R.id.buy_bottom_text);
        if(infoBuyBottom != null) {
            infoBuyBottom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the join button only until Constant records that the group was joined.
     */
    private void UpdateJoinGroup() {
        ImageButton btnJoinGroup = findViewById(R.id.btnJoinGroup);
        boolean isJoinedToGroup = Constant.GetJoinGroup(BuyActivity.this);
        if(isJoinedToGroup){
            if(btnJoinGroup != null) {
                btnJoinGroup.setVisibility(View.GONE);
            }
        } else {
            if(btnJoinGroup != null) {
                btnJoinGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called from the layout and from onLogin with a null view. A response of 1 pays 30 coins and
     * persists the joined flag, which hides the button. Any other response, including one that
     * fails to parse (res stays 0), shows an error toast.
     */
    public void JoinGroup(View v){
        playSound(R.raw.button_click);
        isJoinGroup = true;

        VK.execute(new VKRequest("groups.join", Constant.VKApiVersion)
                .addParam("group_id", 74568003)
                .addParam("v", Constant.VKApiVersion), new VKApiCallback() {
            @Override
            public void success(Object result) {
                Constant.closeProgress(BuyActivity.this);
                isJoinGroup = false;

                int res = 0;
                try {
                    res = ((JSONObject) result).getInt("response");
                } catch (JSONException e) {}

                if(res == 1) {
                    Toast.makeText(getApplicationContext(), "Вы успешно вступили в группу Example Games", Toast.LENGTH_SHORT).show();
                    playSound(R.raw.coin);
                    Constant.AddCoinsCount(BuyActivity.this, 30);
                    UpdateCoins();
                    Constant.SetJoinGroup(BuyActivity.this);
                    UpdateJoinGroup();
                } else {
                    Toast.makeText(getApplicationContext(), "Ошибка при вступлении в группу", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void fail(Exception error) {
                Constant.closeProgress(BuyActivity.this);
                // An error that is not a VKApiExecutionException fails the cast. The exception is
                // swallowed and the flow falls through to a login attempt.
                try {
                    // 15: the user is already a member of the group
                    int errCode = ((VKApiExecutionException) error).getCode();
                    if(errCode == 15) {
                        Toast.makeText(BuyActivity.this, "Вы уже участник группы", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception ex) {}

                // isJoinGroup is still true here, so a successful login makes onLogin call
                // JoinGroup again.
                TryConnectVK();
            }
        });
    }

    private void TryConnectVK() {
        if(isOnline()) {
            VK.login(this, Arrays.asList(sMyScope));
        } else {
            Toast.makeText(getApplicationContext(), "Интернет не подключен", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The buttons map to products in order: the first, second, third and fourth buy the 250, 1000,
     * 3000 and 5000 coin SKUs.
     */
    public void buyClick1(View v){
        StartBuyEvent(ITEM_SKU1);
    }

    public void buyClick2(View v){
        StartBuyEvent(ITEM_SKU3);
    }

    public void buyClick3(View v){
        StartBuyEvent(ITEM_SKU5);
    }

    public void buyClick4(View v){
        StartBuyEvent(ITEM_SKU10);
    }

    /**
     * VK.onActivityResult returns true when it handled the result as a VK login, and super is
     * skipped in that case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(videoViewed) {
            videoViewed = false;
            giveAReward();
        }

        if (VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken token) {
                if(isJoinGroup) {
                    isJoinGroup = false;
                    JoinGroup(null);
                }
            }

            @Override
            public void onLoginFailed(VKAuthException error) {

            }
        })) {
            return;
        }

       super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Credits purchased coins, refreshes the label and calls Constant.DisableAdvert.
     */
    private void BuyCoins(int addCoins) {
        playSound(R.raw.coin);
        Constant.AddCoinsCount(this, addCoins);
        UpdateCoins();
        Constant.DisableAdvert(this);
    }

    /**
     * Reached from an ad SDK callback, so the dialog is built on the UI thread. Clearing
     * videoViewed stops onActivityResult from granting the same reward again.
     */
    private void giveAReward() {
        videoViewed = false;
        runOnUiThread(() -> ShowInfoCoins());
    }

    public void ShowInfoMessage(String messageText) {

        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);

        Window wind = dialog.getWindow();
        if(wind != null) {
            // The window is non-focusable while show() attaches it and becomes focusable again
            // afterwards, so the OK button still receives input.
            wind.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        AutoResizeTextView t = dialog.findViewById(R.id.InfoTextView);
        if(t != null) {
            t.setTextAutoSize(messageText);
        }

        ImageButton btn = dialog.findViewById(R.id.dialogButtonInfo);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.button_click);
                dialog.dismiss();
            }
        });

        dialog.show();
        if(wind != null) {
            wind.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == currentDialog) {
            currentDialog = null;
        }
    }

    /**
     * Coins are added only when the button is tapped, not when the video ends. The dialog is
     * non-cancelable, so Back cannot close it without paying out. Registering this activity as the
     * dismiss listener lets onDismiss drop currentDialog.
     */
    public void ShowInfoCoins() {

        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.winner_dialog);
        dialog.setCancelable(false);

        Window wind = dialog.getWindow();
        if(wind != null) {
            wind.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        dialog.setOnDismissListener(this);
        currentDialog = dialog;

        TextView t = dialog.findViewById(R.id.WinnerCount);
        // Each completed video pays a fixed reward of 10 coins.
        int rewardCoins = 10;
        if(t != null) {
            t.setText(" " + rewardCoins);
        }

        ImageView imageCoin = dialog.findViewById(R.id.WinnerImage);
        if(imageCoin != null) {
            imageCoin.setImageResource(R.drawable.coin);
        }

        ImageButton btn = dialog.findViewById(R.id.WinnerButtonInfo);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                playSound(R.raw.coin);
                Constant.AddCoinsCount(BuyActivity.this, rewardCoins);
                UpdateCoins();
            }
        });

        dialog.show();
        if(wind != null) {
            wind.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private Boolean CheckOnline() {
        if(!isOnline()) {
            ShowInfoMessage("Нет доступа к интернету");
            return false;
        }
        return true;
    }

    /**
     * Checks connectivity first. Constant.ShowRewardedAdvert starts the video, and its completion
     * reaches onRewardedVideoFinished.
     */
    public void onRewardedViewDisplay(View v){
        playSound(R.raw.button_click);
        if(!CheckOnline()) {return;}

        Constant.ShowRewardedAdvert(BuyActivity.this);
    }


    /**
     * No active network gives null and counts as offline. A connection that is still being set up
     * counts as online.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Finishes this screen and reopens the game at the word id and level stored in Constant.
     */
    public void LoadGameActivityFromBuy() {
        if (inProgress) { return; }
        playSound(R.raw.button_click);
        inProgress = true;

        this.finish();

        long wordId = Constant.GetLastId(BuyActivity.this);
        int game_level = Constant.GetLevel(BuyActivity.this);
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("last_id", wordId);
        intent.putExtra("level", game_level);

        startActivity(intent);

        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Sounds play only when the sound setting in Constant is on.
     */
    private void playSound(Integer id) {
        if(!Constant.GetSounded(BuyActivity.this)) {return;}

        CustomSoundPool.playSound(id);
    }

    @Override
    public void onBackPressed() {
        if (inProgress) { return; }
        if(from_activity == 1) {
            LoadGameActivityFromBuy();
        } else {
            LoadStartActivity();
        }
    }

    public void LoadStartActivity() {
        if (inProgress) { return; }
        playSound(R.raw.button_click);
        inProgress = true;

        this.finish();
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);

        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {

        // Hiding and then showing brings a pending reward dialog back to the front when the
        // activity resumes.
        if (currentDialog != null) {
            currentDialog.hide();
            currentDialog.show();
        }

        super.onResume();
    }



// BILLING-------------------------------------------
static final String ITEM_SKU1 = "word_coins_250";
static final String ITEM_SKU3 = "word_coins_1000";
static final String ITEM_SKU5 = "word_coins_3000";
static final String ITEM_SKU10 = "word_coins_5000";
 /**
  * Set only after a successful billing setup. StartBuyEvent refuses to start a purchase until
  * then.
  */
 boolean billingAvailability = false;
 /**
  * Counts disconnects over the activity's life and is never reset. The first three disconnects
  * each trigger a reconnect; the fourth (count 4) stops retrying.
  */
 int reconnectCount = 0;

    /**
     * Builds the client only once, so each reconnect reuses the same client and purchase listener.
     */
    private void ConnectBilling() {
        if(billingClient==null) {
            billingClient = BillingClient
                    .newBuilder(BuyActivity.this)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    billingAvailability = true;
                    // Credits purchases that are still owned, meaning ones that were paid for but
                    // not yet consumed.
                    CheckOnLostPurchases();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                reconnectCount++;
                if (reconnectCount < 4) {
                    ConnectBilling();
                }
            }
        });
    }

    /**
     * Stamps Constant.lastAfterBuyTime and credits 250, 1000, 3000 or 5000 coins according to the
     * matching SKU. An unknown SKU does nothing.
     */
    private void AfterBuyEvent(String sku) {
        if(sku.equals(ITEM_SKU1)) {
            Constant.lastAfterBuyTime = Constant.GetNowTime();
            BuyCoins(250);
        }
        if(sku.equals(ITEM_SKU3)) {
            Constant.lastAfterBuyTime = Constant.GetNowTime();
            BuyCoins(1000);
        }
        if(sku.equals(ITEM_SKU5)) {
            Constant.lastAfterBuyTime = Constant.GetNowTime();
            BuyCoins(3000);
        }
        if(sku.equals(ITEM_SKU10)) {
            Constant.lastAfterBuyTime = Constant.GetNowTime();
            BuyCoins(5000);
        }
    }

    /**
     * Consuming a purchase that is not acknowledged lets the same coin pack be bought again. The
     * result of the consume call is ignored.
     */
    private void handlePurchase(Purchase purchase) {
        if(!purchase.isAcknowledged()) {
            ConsumeParams acceptPurchase = ConsumeParams
                    .newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            };

            billingClient.consumeAsync(acceptPurchase, listener);
        }
    }

    /**
     * Requests details for the single SKU, then launches the purchase flow on the UI thread with
     * the first returned entry. A null or empty list shows a toast instead. The outcome of the
     * flow arrives in purchasesUpdatedListener.
     */
    private void StartBuyEvent(String skuName) {
        if (!billingAvailability) {
            Toast.makeText(BuyActivity.this, "Сервис покупки временно недоступен, попробуйте позднее", Toast.LENGTH_LONG).show();
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(skuName);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {

        if(skuDetailsList != null && skuDetailsList.size() != 0) {
            runOnUiThread(() -> {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                billingClient.launchBillingFlow(BuyActivity.this, flowParams);
            });
        } else {
            Toast.makeText(BuyActivity.this, "Покупка временно недоступна, попробуйте позднее", Toast.LENGTH_LONG).show();}
        });

    }



    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void CheckOnLostPurchases() {
        if(billingClient==null) {return;}

        // queryPurchases returns, without waiting on a callback, the in-app purchases the client
        // already knows about.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if(purchasesResult == null) {return;}
        List<Purchase> purchases = purchasesResult.getPurchasesList();

        if(purchases == null || purchases.size()==0) {return;}

        for(Purchase purch : purchases) {
            if( purch.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                String skuName = purch.getSku();
                switch (skuName) {
                    case ITEM_SKU1: AfterBuyEvent(ITEM_SKU1); break;
                    case ITEM_SKU3: AfterBuyEvent(ITEM_SKU3); break;
                    case ITEM_SKU5: AfterBuyEvent(ITEM_SKU5); break;
                    case ITEM_SKU10: AfterBuyEvent(ITEM_SKU10); break;
                }
                // The purchase is consumed even when its SKU matched no case and so earned no
                // coins.
                handlePurchase(purch);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleanup failures are swallowed so that destroying the activity cannot crash it.
        try {
            ((App) getApplication()).unloadBackground(findViewById(R.id.buy_head));
            Constant.onDestroy(this);
        }
        catch (Exception e) {}
    }

    private void UpdateCoins() {
       // Posted to the UI thread so that billing, VK and ad callbacks can all call it.
       runOnUiThread(new Runnable() {
           @Override
           public void run() {
               AutoResizeTextView coinsCount = findViewById(R.id.buy_coinscount);
               int coins = Constant.GetCoinsCount(BuyActivity.this);
               if(coinsCount != null) {
                   coinsCount.setTextAutoSize(String.valueOf(coins));
               }
           }
       });

    }
}
