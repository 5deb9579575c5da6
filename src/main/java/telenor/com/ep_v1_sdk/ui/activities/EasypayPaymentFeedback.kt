/*
 * Shows the outcome of a payment attempt, lets the user rate it and add a note, and for successful
 * MA payments offers a charity donation that leads to a confirmation screen. onCreate copies the
 * configuration, order, charity order and several string flags from intent extras into fields,
 * then calls setFeedback, setStoreDetails and setResponse in that order. setResponse picks the
 * response class by payment method and flags, and it may call setDonation, which can overwrite the
 * store details with charity values. The rating icons set feedbackType, submit calls sendFeedback,
 * and its callback sets feedbackAccepted and locks the form. feedbackSubmited makes back
 * navigation do nothing while that request is pending.
 */
package telenor.com.ep_v1_sdk.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_payment.*

import org.json.JSONObject

import telenor.com.ep_v1_sdk.R
import telenor.com.ep_v1_sdk.config.model.AllowedPaymentMethods
import telenor.com.ep_v1_sdk.config.model.CCTransactionStatusResponse
import telenor.com.ep_v1_sdk.config.model.DonationBaseResponse
import telenor.com.ep_v1_sdk.config.model.EPConfiguration
import telenor.com.ep_v1_sdk.config.model.EPPaymentCharityOrder
import telenor.com.ep_v1_sdk.config.model.EPPaymentOrder
import telenor.com.ep_v1_sdk.config.model.FeedbackBaseResponse
import telenor.com.ep_v1_sdk.config.model.PaymentBaseDDResponse
import telenor.com.ep_v1_sdk.config.model.PaymentBaseResponse
import telenor.com.ep_v1_sdk.config.model.PaymentCCCardResponse
import telenor.com.ep_v1_sdk.config.model.PaymentDDResponse
import telenor.com.ep_v1_sdk.rest.HttpTask
import telenor.com.ep_v1_sdk.util.ActivityUtil
import telenor.com.ep_v1_sdk.util.InternetHelper
import telenor.com.ep_v1_sdk.util.Validation

import java.util.Calendar
import java.util.Locale

/**
 * Needs the extras config, paymentOrder and paymenttype, and paymentresponse of the class that
 * matches the payment method. The charity, id, amount, store name and card flags are optional, but
 * some paths below read the lateinit fields they fill. Views are reached through the synthetic
 * properties generated for activity_payment, so they are valid only after setContentView in
 * onCreate.
 */
class EasypayPaymentFeedback : AppCompatActivity() {

    /**
     * Turns true only when the server answers a feedback request with status code "0". From then
     * on the rating icons no longer change feedbackType, and every submit handler skips
     * sendFeedback.
     */
    var feedbackAccepted = false
    /**
     * Holds "good", "average" or "bad" from the rating icons, or "" when nothing is chosen. While
     * it is empty the submit button is disabled. It is sent as feedbackName and is reset to ""
     * after the server accepts the feedback.
     */
    var feedbackType = ""
    /**
     * Assigned from loading_spinner in onCreate. sendFeedback shows it just before the request,
     * and the callback hides it on every response, null included.
     */
    lateinit var progressBar: ProgressBar

    /**
     * Both come from required extras and are cast in onCreate. A missing extra makes the cast
     * throw before any view is filled.
     */
    lateinit var storeConfig: EPConfiguration
    lateinit var paymentOrder: EPPaymentOrder

    /**
     * Donation order that is handed to the confirmation screen. It starts from the charityOrder
     * extra, or as a blank order of five empty strings. setDonation then rewrites its store id,
     * hash key, store name, charity name and amount as the user browses charities and picks
     * amounts.
     */
    lateinit var paymnentCharity: EPPaymentCharityOrder
    /**
     * These three are set only when the matching extras exist. setDonationDetails reads orderId,
     * and the MA failure path in setResponse reads amount and storeName. Reaching those paths
     * without the extras throws UninitializedPropertyAccessException.
     */
    lateinit var orderId: String
    lateinit var amount: String
    lateinit var storeName: String
    /**
     * True from the moment a feedback request is started until its callback runs. onBackPressed
     * does nothing while it is true, and so does the toolbar back arrow.
     */
    var feedbackSubmited = false
    /**
     * String flags copied from extras; each stays "" when its extra is absent. An empty
     * transactionStatus lets MA failures show charity details. ccResponseSuccess picks which CC
     * response class is read, and mpgsFlag and mpgsOrMigs pick where a failed card payment takes
     * its message.
     */
    var transactionStatus = ""
    var ccResponseSuccess = ""
    var mpgsFlag = ""
    var mpgsOrMigs = ""

    /**
     * Does its work only for MA. It fills the donation panel from the charity list in the
     * charityresponse extra and wires the arrows, the three preset tiles, the custom amount field
     * and the donate button. All handlers share the captured position and write into
     * paymnentCharity. Each change of charity copies that charity's store into the order and
     * clears the amount, so donate stays disabled until a tile or a positive custom amount is
     * chosen.
     */
    private fun setDonation(paymentType: AllowedPaymentMethods){
        when {
            paymentType.getPaymentMethod().contentEquals("MA") -> {
                if (this.intent.getSerializableExtra("charityresponse") != null) {
                    // getStringExtra returns null for a missing key, and Kotlin turns null into
                    // the text "null" when toString is called on it. That text passes isNotEmpty,
                    // but the equality test below fills the details only when the extra is exactly
                    // "true".
                    if (this.intent.getStringExtra("charityresult")
                            .toString().isNotEmpty()
                    ) {
                        if (this.intent.getStringExtra("charityresult")
                                .toString().contentEquals("true")
                        ) {
                            // Fills the order id, store name and amount views from the incoming
                            // charity order before the panel below resets its amount.
                            setDonationDetails(this.storeConfig, this.paymentOrder)
                        }
                    }
                    // The extra was checked to be non-null above, so this cast only needs it to be
                    // a DonationBaseResponse.
                    val charityResponse =
                        this.intent.getSerializableExtra("charityresponse") as DonationBaseResponse
                    if (!charityResponse.getCharities().isNullOrEmpty()) {
                        ll_donation.visibility = View.VISIBLE

                        // Index of the charity currently shown; the arrows cycle through the list
                        var position = 0;
                        if (charityResponse.getCharities().isNotEmpty()) {
                            // The first charity fills the panel. Each tile shows the currency
                            // label, a newline and one of three preset amounts, such as the label
                            // followed by a newline and then 500.
                            tv_charity.text = charityResponse.getCharities()[position].getName()
                            val currencyLabel =
                                this.resources.getText(R.string.pkr).toString()
                            tv_donation1.text = currencyLabel +"\n"+charityResponse.getCharities()[position].getFirstAmount()
                            tv_donation2.text = currencyLabel +"\n"+ charityResponse.getCharities()[position].getSecondAmount()
                            tv_donation3.text = currencyLabel +"\n"+ charityResponse.getCharities()[position].getThirdAmount()

                            // All three tiles get the white, unselected style, so no preset stays
                            // highlighted after the charity changes.
                            tv_donation1.setBackgroundResource(R.drawable.donation_white_bg)
                            tv_donation1.setTextColor(Color.parseColor("#788995"))
                            tv_donation2.setBackgroundResource(R.drawable.donation_white_bg)
                            tv_donation2.setTextColor(Color.parseColor("#788995"))
                            tv_donation3.setBackgroundResource(R.drawable.donation_white_bg)
                            tv_donation3.setTextColor(Color.parseColor("#788995"))

                            // The donation is routed to the displayed charity's store. The hash
                            // key is overwritten only when the charity has a non-empty one;
                            // otherwise the key already in the order is kept.
                            this.paymnentCharity.setStoreId(charityResponse.getCharities()[position].getStore().getStoreId().toString())
                            if (charityResponse.getCharities()[position].getStore().getHashKey()
                                    .isNullOrEmpty() == false
                            ) {
                                this.paymnentCharity.setHashKey(
                                    charityResponse.getCharities()[position].getStore().getHashKey().toString()
                                )
                            }
                            // Because the amount is set to "" just before the check below, the
                            // disabling branch always runs here, and the user must pick an amount
                            // first.
                            this.paymnentCharity.setAmount("")
                            this.paymnentCharity.setStoreName(
                                charityResponse.getCharities()[position].getStore().getStoreName().toString()
                            )

                            if (this.paymnentCharity.getAmount().isNullOrEmpty() == true)
                            {
                                buttonDonate.setAlpha(.5f)
                                buttonDonate.setEnabled(false)
                            } else if (this.paymnentCharity.getAmount()
                                    .isNullOrEmpty() == false
                            ) {
                                buttonDonate.setAlpha(1f)
                                buttonDonate.setEnabled(true)
                            }
                            // At this first fill the text watcher is not yet attached, since it is
                            // added further down, so this clear does not run it. In the arrow
                            // handlers the same clear does fire the watcher.
                            ed_donation_amount_cc.text!!.clear()
                        }
                        // Steps to the previous charity and wraps from the first to the last. With
                        // three charities, position 1 goes to 0, and position 0 goes to 2.
                        imgArrowLeft.setOnClickListener(View.OnClickListener {
                            if(position > 0)
                            {
                                position = position - 1
                                // When the charity has a blank name, this returns after position
                                // has already changed, so the next arrow tap carries on from that
                                // index.
                                if((charityResponse.getCharities()[position].getName().isNullOrBlank()) == true) {
                                    return@OnClickListener
                                }
                                this.tv_charity.text = charityResponse.getCharities()[position].getName()
                                val currencyLabel =
                                    this.resources.getText(R.string.pkr).toString()
                                this.tv_donation1.text = currencyLabel +"\n"+charityResponse.getCharities()[position].getFirstAmount()
                                this.tv_donation2.text = currencyLabel +"\n"+ charityResponse.getCharities()[position].getSecondAmount()
                                this.tv_donation3.text = currencyLabel +"\n"+ charityResponse.getCharities()[position].getThirdAmount()

                                this.tv_donation1.setBackgroundResource(R.drawable.donation_white_bg)
                                this.tv_donation1.setTextColor(Color.parseColor("#788995"))
                                this.tv_donation2.setBackgroundResource(R.drawable.donation_white_bg)
                                this.tv_donation2.setTextColor(Color.parseColor("#788995"))
                                this.tv_donation3.setBackgroundResource(R.drawable.donation_white_bg)
                                this.tv_donation3.setTextColor(Color.parseColor("#788995"))

                                this.paymnentCharity.setStoreId(charityResponse.getCharities()[position].getStore().getStoreId().toString())
                                if (charityResponse.getCharities()[position].getStore().getHashKey()
                                        .isNullOrEmpty() == false
                                ) {
                                    this.paymnentCharity.setHashKey(
                                        charityResponse.getCharities()[position].getStore().getHashKey().toString()
                                    )
                                }

                                this.paymnentCharity.setStoreName(
                                    charityResponse.getCharities()[position].getStore().getStoreName().toString()
                                )
                                // The amount is cleared after the store switch, so an amount
                                // picked for one charity is never carried over to another.
                                this.paymnentCharity.setAmount("")

                                if (this.paymnentCharity.getAmount().isNullOrEmpty() == true)
                                {
                                    buttonDonate.setAlpha(.5f)
                                    buttonDonate.setEnabled(false)
                                } else {
                                    buttonDonate.setAlpha(1f)
                                    buttonDonate.setEnabled(true)
                                }

                                // Clearing the field fires the watcher. It runs formatAmount on
                                // the empty text, and unless that yields a positive number, it
                                // disables donate and resets the tile styles.
                                ed_donation_amount_cc.text!!.clear()
                            }
                            else {
                                // Wraps to the last index: with four charities, a left tap at
                                // position 0 lands on 3.
                                position = charityResponse.getCharities().size - 1
                                if((charityResponse.getCharities()[position].getName().isNullOrBlank()) == true) {
                                    return@OnClickListener
                                }
                                this.tv_charity.text = charityResponse.getCharities()[position].getName()
                                val currencyLabel =
                                    this.resources.getText(R.string.pkr).toString()
                                this.tv_donation1.text = currencyLabel +"\n"+charityResponse.getCharities()[position].getFirstAmount()
                                this.tv_donation2.text = currencyLabel +"\n"+ charityResponse.getCharities()[position].getSecondAmount()
                                this.tv_donation3.text = currencyLabel +"\n"+ charityResponse.getCharities()[position].getThirdAmount()

                                this.tv_donation1.setBackgroundResource(R.drawable.donation_white_bg)
                                this.tv_donation1.setTextColor(Color.parseColor("#788995"))
                                this.tv_donation2.setBackgroundResource(R.drawable.donation_white_bg)
                                this.tv_donation2.setTextColor(Color.parseColor("#788995"))
                                this.tv_donation3.setBackgroundResource(R.drawable.donation_white_bg)
                                this.tv_donation3.setTextColor(Color.parseColor("#788995"))

                                this.paymnentCharity.setStoreId(charityResponse.getCharities()[position].getStore().getStoreId().toString())
                                if (charityResponse.getCharities()[position].getStore().getHashKey()
                                        .isNullOrEmpty() == false
                                ) {
                                    this.paymnentCharity.setHashKey(
                                        charityResponse.getCharities()[position].getStore().getHashKey().toString()
                                    )
                                }

                                this.paymnentCharity.setStoreName(
                                    charityResponse.getCharities()[position].getStore().getStoreName().toString()
                                )
                                this.paymnentCharity.setAmount("")

                                if (this.paymnentCharity.getAmount().isNullOrEmpty() == true)
                                {
                                    buttonDonate.setAlpha(.5f)
                                    buttonDonate.setEnabled(false)
                                } else {
                                    buttonDonate.setAlpha(1f)
                                    buttonDonate.setEnabled(true)
                                }

                                ed_donation_amount_cc.text!!.clear()
                            }
                        })

                        // Mirror image of the left arrow: it advances one step and wraps from the
                        // last charity back to the first. With three charities, position 2 goes to
                        // 0.
                        imgArrowRight.setOnClickListener(View.OnClickListener {
                            if( position < (charityResponse.getCharities().size - 1) )
                            {
                                position = position+1
                                if((charityResponse.getCharities()[position].getName().isNullOrBlank()) == true) {
                                    return@OnClickListener
                                }
                                this.tv_charity.text = charityResponse.getCharities()[position].getName()
                                val currencyLabel =
                                    this.resources.getText(R.string.pkr).toString()
                                this.tv_donation1.text = currencyLabel +"\n"+charityResponse.getCharities()[position].getFirstAmount()
                                this.tv_donation2.text = currencyLabel +"\n"+ charityResponse.getCharities()[position].getSecondAmount()
                                this.tv_donation3.text = currencyLabel +"\n"+ charityResponse.getCharities()[position].getThirdAmount()

                                this.tv_donation1.setBackgroundResource(R.drawable.donation_white_bg)
                                this.tv_donation1.setTextColor(Color.parseColor("#788995"))
                                this.tv_donation2.setBackgroundResource(R.drawable.donation_white_bg)
                                this.tv_donation2.setTextColor(Color.parseColor("#788995"))
                                this.tv_donation3.setBackgroundResource(R.drawable.donation_white_bg)
                                this.tv_donation3.setTextColor(Color.parseColor("#788995"))

                                this.paymnentCharity.setStoreId(charityResponse.getCharities()[position].getStore().getStoreId().toString())
                                if (charityResponse.getCharities()[position].getStore().getHashKey()
                                        .isNullOrEmpty() == false
                                ) {
                                    this.paymnentCharity.setHashKey(
                                        charityResponse.getCharities()[position].getStore().getHashKey().toString()
                                    )
                                }
                                this.paymnentCharity.setStoreName(
                                    charityResponse.getCharities()[position].getStore().getStoreName().toString()
                                )
                                this.paymnentCharity.setAmount("")

                                if (this.paymnentCharity.getAmount().isNullOrEmpty() == true)
                                {
                                    buttonDonate.setAlpha(.5f)
                                    buttonDonate.setEnabled(false)
                                } else {
                                    buttonDonate.setAlpha(1f)
                                    buttonDonate.setEnabled(true)
                                }

                                ed_donation_amount_cc.text!!.clear()
                            }
                            else {
                                // Wraps from the last charity to index 0.
                                position = 0
                                if((charityResponse.getCharities()[position].getName().isNullOrBlank()) == true) {
                                    return@OnClickListener
                                }
                                this.tv_charity.text = charityResponse.getCharities()[position].getName()
                                val currencyLabel =
                                    this.resources.getText(R.string.pkr).toString()
                                this.tv_donation1.text = currencyLabel +"\n"+charityResponse.getCharities()[position].getFirstAmount()
                                this.tv_donation2.text = currencyLabel +"\n"+ charityResponse.getCharities()[position].getSecondAmount()
                                this.tv_donation3.text = currencyLabel +"\n"+ charityResponse.getCharities()[position].getThirdAmount()

                                this.tv_donation1.setBackgroundResource(R.drawable.donation_white_bg)
                                this.tv_donation1.setTextColor(Color.parseColor("#788995"))
                                this.tv_donation2.setBackgroundResource(R.drawable.donation_white_bg)
                                this.tv_donation2.setTextColor(Color.parseColor("#788995"))
                                this.tv_donation3.setBackgroundResource(R.drawable.donation_white_bg)
                                this.tv_donation3.setTextColor(Color.parseColor("#788995"))

                                this.paymnentCharity.setStoreId(charityResponse.getCharities()[position].getStore().getStoreId().toString())
                                if (charityResponse.getCharities()[position].getStore().getHashKey()
                                        .isNullOrEmpty() == false
                                ) {
                                    this.paymnentCharity.setHashKey(
                                        charityResponse.getCharities()[position].getStore().getHashKey().toString()
                                    )
                                }

                                this.paymnentCharity.setStoreName(
                                    charityResponse.getCharities()[position].getStore().getStoreName().toString()
                                )
                                this.paymnentCharity.setAmount("")

                                if (this.paymnentCharity.getAmount().isNullOrEmpty() == true)
                                {
                                    buttonDonate.setAlpha(.5f)
                                    buttonDonate.setEnabled(false)
                                } else {
                                    buttonDonate.setAlpha(1f)
                                    buttonDonate.setEnabled(true)
                                }

                                ed_donation_amount_cc.text!!.clear()
                            }
                        })

                        // The custom field is cleared first. That fires the watcher, which may
                        // reset the amount and the styles; the tile's own value is then written
                        // afterwards, so it wins. The amount is the tile text with "PKR" and the
                        // newline removed: a tile reading PKR, a newline and 500 gives "500".
                        tv_donation1.setOnClickListener(View.OnClickListener {
                            this.ed_donation_amount_cc.text!!.clear()
                            this.paymnentCharity.setAmount(this.tv_donation1.text.toString().replace("PKR",""
                            ).replace("\n",""))
                            // A tile whose stripped text is "0" is not highlighted, and the button
                            // branch below is skipped for it.
                            if (this.paymnentCharity.getAmount().contentEquals("0") == false) {
                                // The chosen tile gets the grey background and white text, and the
                                // other two are reset. The charity name is taken from the label
                                // currently shown.
                                this.tv_donation1.setFocusable(true)
                                this.tv_donation1.setBackgroundResource(R.drawable.donation_grey_bg)
                                this.tv_donation1.setTextColor(Color.parseColor("#FFFFFF"))
                                this.tv_donation2.setBackgroundResource(R.drawable.donation_white_bg)
                                this.tv_donation2.setTextColor(Color.parseColor("#788995"))
                                this.tv_donation3.setBackgroundResource(R.drawable.donation_white_bg)
                                this.tv_donation3.setTextColor(Color.parseColor("#788995"))
                                this.paymnentCharity.setCharityName(this.tv_charity.text.toString())
                                // The hash key and store name are read again from
                                // charities[position]. The arrows keep position in step with the
                                // charity on display.
                                if (charityResponse.getCharities()[position].getStore().getHashKey()
                                        .isNullOrEmpty() == false
                                ) {
                                    this.paymnentCharity.setHashKey(
                                        charityResponse.getCharities()[position].getStore().getHashKey().toString()
                                    )
                                }

                                this.paymnentCharity.setStoreName(
                                    charityResponse.getCharities()[position].getStore().getStoreName().toString()
                                )
                                if (this.paymnentCharity.getAmount().isNullOrEmpty() == true)
                                {
                                    buttonDonate.setAlpha(.5f)
                                    buttonDonate.setEnabled(false)
                                } else {
                                    buttonDonate.setAlpha(1f)
                                    buttonDonate.setEnabled(true)
                                }
                            }

                        })
                        // Same pattern as the first tile, but it highlights the second tile and
                        // takes its amount.
                        tv_donation2.setOnClickListener(View.OnClickListener {
                            this.ed_donation_amount_cc.text!!.clear()
                            this.paymnentCharity.setAmount(this.tv_donation2.text.toString().replace("PKR",""
                            ).replace("\n",""))
                            if (this.paymnentCharity.getAmount().contentEquals("0") == false) {
                                this.tv_donation2.setFocusable(true)
                                this.tv_donation1.setBackgroundResource(R.drawable.donation_white_bg)
                                this.tv_donation1.setTextColor(Color.parseColor("#788995"))
                                this.tv_donation2.setBackgroundResource(R.drawable.donation_grey_bg)
                                this.tv_donation2.setTextColor(Color.parseColor("#FFFFFF"))
                                this.tv_donation3.setBackgroundResource(R.drawable.donation_white_bg)
                                this.tv_donation3.setTextColor(Color.parseColor("#788995"))
                                this.paymnentCharity.setCharityName(this.tv_charity.text.toString())
                                if (charityResponse.getCharities()[position].getStore().getHashKey()
                                        .isNullOrEmpty() == false
                                ) {
                                    this.paymnentCharity.setHashKey(
                                        charityResponse.getCharities()[position].getStore().getHashKey().toString()
                                    )
                                }

                                this.paymnentCharity.setStoreName(
                                    charityResponse.getCharities()[position].getStore().getStoreName().toString()
                                )
                                if (this.paymnentCharity.getAmount().isNullOrEmpty() == true)
                                {
                                    buttonDonate.setAlpha(.5f)
                                    buttonDonate.setEnabled(false)
                                } else {
                                    buttonDonate.setAlpha(1f)
                                    buttonDonate.setEnabled(true)
                                }
                            }

                        })
                        // Same pattern for the third tile. This handler leaves the store name as
                        // the last arrow move or the initial fill set it.
                        tv_donation3.setOnClickListener(View.OnClickListener {
                            this.ed_donation_amount_cc.text!!.clear()
                            this.paymnentCharity.setAmount(this.tv_donation3.text.toString().replace("PKR",""
                            ).replace("\n",""))
                            if (this.paymnentCharity.getAmount().contentEquals("0") == false) {
                                this.tv_donation3.setFocusable(true)
                                this.tv_donation1.setBackgroundResource(R.drawable.donation_white_bg)
                                this.tv_donation1.setTextColor(Color.parseColor("#788995"))
                                this.tv_donation2.setBackgroundResource(R.drawable.donation_white_bg)
                                this.tv_donation2.setTextColor(Color.parseColor("#788995"))
                                this.tv_donation3.setBackgroundResource(R.drawable.donation_grey_bg)
                                this.tv_donation3.setTextColor(Color.parseColor("#FFFFFF"))
                                this.paymnentCharity.setCharityName(this.tv_charity.text.toString())
                                if (charityResponse.getCharities()[position].getStore().getHashKey()
                                        .isNullOrEmpty() == false
                                ) {
                                    this.paymnentCharity.setHashKey(
                                        charityResponse.getCharities()[position].getStore().getHashKey().toString()
                                    )
                                }


                                if (this.paymnentCharity.getAmount().isNullOrEmpty() == true)
                                {
                                    buttonDonate.setAlpha(.5f)
                                    buttonDonate.setEnabled(false)
                                } else {
                                    buttonDonate.setAlpha(1f)
                                    buttonDonate.setEnabled(true)
                                }
                            }
                        })

                        // Only afterTextChanged acts. It runs on every edit, including the
                        // programmatic clears done by the tiles and arrows.
                        ed_donation_amount_cc.addTextChangedListener(object : TextWatcher {
                            override fun onTextChanged(
                                s: CharSequence, start: Int,
                                before: Int, count: Int
                            ) {
                            }

                            override fun beforeTextChanged(
                                s: CharSequence, start: Int,
                                count: Int, after: Int
                            ) {
                            }

                            override fun afterTextChanged(s: Editable) {

                                // Each change overwrites the order amount with formatAmount of the
                                // typed text, replacing any preset that a tile chose.
                                paymnentCharity.setAmount(Validation().formatAmount(ed_donation_amount_cc.text.toString()))
                                // A positive custom amount such as "250" removes every tile
                                // highlight and refreshes the charity name, hash key and store
                                // name. Since the amount was just checked to be non-empty, the
                                // inner check always takes its enabling branch. Empty text or "0"
                                // goes to the else branch instead.
                                if (paymnentCharity.getAmount().isNullOrEmpty() == false && paymnentCharity.getAmount().toString().toDouble() > 0) {
                                    tv_donation1.setBackgroundResource(R.drawable.donation_white_bg)
                                    tv_donation1.setTextColor(Color.parseColor("#788995"))
                                    tv_donation2.setBackgroundResource(R.drawable.donation_white_bg)
                                    tv_donation2.setTextColor(Color.parseColor("#788995"))
                                    tv_donation3.setBackgroundResource(R.drawable.donation_white_bg)
                                    tv_donation3.setTextColor(Color.parseColor("#788995"))
                                    paymnentCharity.setCharityName(tv_charity.text.toString())
                                    if (charityResponse.getCharities()[position].getStore().getHashKey()
                                            .isNullOrEmpty() == false
                                    ) {
                                        paymnentCharity.setHashKey(
                                            charityResponse.getCharities()[position].getStore().getHashKey().toString()
                                        )
                                    }
                                    paymnentCharity.setStoreName(
                                        charityResponse.getCharities()[position].getStore().getStoreName().toString()
                                    )

                                    if (paymnentCharity.getAmount().isNullOrEmpty() == true)
                                    {
                                        buttonDonate.setAlpha(.5f)
                                        buttonDonate.setEnabled(false)
                                    } else {
                                        buttonDonate.setAlpha(1f)
                                        buttonDonate.setEnabled(true)
                                    }
                                } else {
                                    // With no amount or a non-positive one, donate is disabled and
                                    // all tiles return to the unselected style.
                                    buttonDonate.setAlpha(.5f)
                                    buttonDonate.setEnabled(false)
                                    tv_donation1.setBackgroundResource(R.drawable.donation_white_bg)
                                    tv_donation1.setTextColor(Color.parseColor("#788995"))
                                    tv_donation2.setBackgroundResource(R.drawable.donation_white_bg)
                                    tv_donation2.setTextColor(Color.parseColor("#788995"))
                                    tv_donation3.setBackgroundResource(R.drawable.donation_white_bg)
                                    tv_donation3.setTextColor(Color.parseColor("#788995"))
                                }

                            }
                        })

                        // Does nothing while the amount is empty. Otherwise it validates the
                        // amount and opens the confirmation screen.
                        buttonDonate.setOnClickListener(View.OnClickListener {
                            if (this.paymnentCharity.getAmount().isNullOrEmpty() == false) {
                                // The pattern accepts only up to six digits with nothing else.
                                // "999999" passes, while "1000000" and "10.5" fail and show the
                                // toast.
                                if (Validation().matchesRegex(this.paymnentCharity.getAmount().toString(), "^\\d{0,6}?\$")) {
                                    // This local intent shadows the activity's intent inside the
                                    // block. The confirmation activity is looked up by its class
                                    // name, so renaming that class makes Class.forName throw
                                    // ClassNotFoundException.
                                    val intent = Intent(
                                        this,
                                        Class.forName("telenor.com.ep_v1_sdk.ui.activities.EasypayPaymentConfirmation")
                                    )

                                    // Passes on the configuration, the original order, the payment
                                    // type and the charity order, plus a new ED order id from
                                    // generateOrderId and the full charity response.
                                    intent.putExtra("config", this.storeConfig)
                                    intent.putExtra("paymentOrder", this.paymentOrder)
                                    intent.putExtra("paymenttype", paymentType)
                                    intent.putExtra("charityOrder", this.paymnentCharity)
                                    intent.putExtra(
                                        "orderId",
                                        this.generateOrderId()
                                    )
                                    intent.putExtra(
                                        "charityresponse",
                                        charityResponse
                                    )
                                    startActivity(intent)
                                } else {
                                    Toast.makeText(
                                        this,
                                        "Invalid donation amount entered. Please enter any 6 digit value",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        })
                    }

                } else {
                    // Without a charity response the panel is hidden, and the details views show
                    // the charity order exactly as it arrived.
                    ll_donation.visibility = View.GONE
                    this.setDonationDetails(this.storeConfig, this.paymentOrder)
                }
            }
            // Every method other than MA hides the donation panel.
            paymentType.getPaymentMethod().contentEquals("MA")==false -> {
                ll_donation.visibility = View.GONE
            }
        }

    }


    /**
     * Picks the response class that holds the transaction id, hides the feedback panel when there
     * is no id, and wires submit and the three rating icons. For non-DD methods the icons are
     * wired once after the inner branch; for DD they are wired inside each DD branch. It ends with
     * submit enabled only when feedbackType is set.
     */
    private fun setFeedback(config: EPConfiguration) {

        val paymentType = this.intent.getSerializableExtra("paymenttype") as AllowedPaymentMethods
        // DD responses use their own classes, and the OTP and non-OTP forms differ in where the
        // transaction id is nested.
        val isDirectDebit = paymentType.getPaymentMethod().contentEquals("DD")

        when {
            !isDirectDebit -> {
                ll_feedback.visibility = View.VISIBLE
                when {
                    // CC with ccResponseSuccess "true" is read as CCTransactionStatusResponse.
                    // Every other non-DD case, including CC with any other flag, is read as
                    // PaymentBaseResponse. The extra must be an instance of the class chosen here,
                    // or the cast throws ClassCastException.
                    paymentType.getPaymentMethod().contentEquals("CC") &&
                            this.ccResponseSuccess.contentEquals("true")-> {
                        val paymentResponse =
                            intent.getSerializableExtra("paymentresponse") as CCTransactionStatusResponse
                        // The panel is hidden when the data is null or the transaction id is
                        // empty. The submit listener is still attached in both cases.
                        if (paymentResponse.getData() != null) {
                            if (paymentResponse.getData().getTransactionId().isNullOrEmpty()) {
                                ll_feedback.visibility = View.GONE
                            }
                        } else {
                            ll_feedback.visibility = View.GONE
                        }

                        buttonSubmit.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {

                                // After a successful send, feedbackAccepted is true, so later
                                // taps send nothing.
                                if (feedbackAccepted == false) {
                                    sendFeedback(
                                        config,
                                        paymentResponse.getData().getTransactionId().toString(),
                                        ed_feedback.text.toString()
                                    )
                                }
                                // sendFeedback returns before the server answers while
                                // feedbackType is still set, so the button stays enabled until the
                                // callback clears the type.
                                if (feedbackType.isEmpty()) {
                                    buttonSubmit.setAlpha(.5f)
                                    buttonSubmit.setEnabled(false)
                                } else {
                                    buttonSubmit.setAlpha(1f)
                                    buttonSubmit.setEnabled(true)
                                }
                            }
                        })
                    }
                    else->{
                        val paymentResponse =
                            intent.getSerializableExtra("paymentresponse") as PaymentBaseResponse
                        if(paymentResponse.getData()!=null){
                            if(paymentResponse.getData().getTransactionId().isNullOrEmpty()){
                                ll_feedback.visibility = View.GONE
                            }
                        }else{
                            ll_feedback.visibility = View.GONE
                        }

                        buttonSubmit.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {

                                if (feedbackAccepted == false) {
                                    sendFeedback(
                                        config,
                                        paymentResponse.getData().getTransactionId().toString(),
                                        ed_feedback.text.toString()
                                    )
                                }
                                if (feedbackType.isEmpty()) {
                                    buttonSubmit.setAlpha(.5f)
                                    buttonSubmit.setEnabled(false)
                                } else {
                                    buttonSubmit.setAlpha(1f)
                                    buttonSubmit.setEnabled(true)
                                }
                            }
                        })
                    }
                }
                // Choosing a rating shows that icon at full opacity and its title in black, and
                // dims the other two to half opacity with grey titles. The type changes only
                // before acceptance, and submit becomes enabled once a type is held.
                imgHappy.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        imgHappy.setAlpha(1f)
                        imgAverage.setAlpha(.5f)
                        imgBad.setAlpha(.5f)
                        if (feedbackAccepted == false) {
                            feedbackType = "good"
                        }
                        titleHappy.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.black))
                        titleAverage.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                        titleBad.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                        if (feedbackType.isEmpty()) {
                            buttonSubmit.setAlpha(.5f)
                            buttonSubmit.setEnabled(false)
                        } else {
                            buttonSubmit.setAlpha(1f)
                            buttonSubmit.setEnabled(true)
                        }

                    }
                })
                imgAverage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        imgHappy.setAlpha(.5f)
                        imgAverage.setAlpha(1f)
                        imgBad.setAlpha(.5f)
                        if (feedbackAccepted == false) {
                            feedbackType = "average"
                        }
                        titleHappy.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                        titleAverage.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.black))
                        titleBad.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                        if (feedbackType.isEmpty()) {
                            buttonSubmit.setAlpha(.5f)
                            buttonSubmit.setEnabled(false)
                        } else {
                            buttonSubmit.setAlpha(1f)
                            buttonSubmit.setEnabled(true)
                        }
                    }
                })
                imgBad.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        imgHappy.setAlpha(.5f)
                        imgAverage.setAlpha(.5f)
                        imgBad.setAlpha(1f)
                        if (feedbackAccepted == false) {
                            feedbackType = "bad"
                        }
                        titleHappy.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                        titleAverage.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                        titleBad.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.black))
                        if (feedbackType.isEmpty()) {
                            buttonSubmit.setAlpha(.5f)
                            buttonSubmit.setEnabled(false)
                        } else {
                            buttonSubmit.setAlpha(1f)
                            buttonSubmit.setEnabled(true)
                        }
                    }
                })
            }
            else -> {
                // DD branch: responseMethod "OTP" means PaymentDDResponse with the transaction id
                // directly on its data. Any other method means PaymentBaseDDResponse, with the id
                // nested under getTransaction.
                ll_feedback.visibility = View.VISIBLE
                // Both extras are cast to non-null String, so each must be present for DD
                // payments.
                val responseCode = intent.getSerializableExtra("responseCode") as String
                val responseMethod = intent.getSerializableExtra("responseMethod") as String
                if(responseMethod.contentEquals("OTP")){
                    val paymentResponse = intent.getSerializableExtra("paymentresponse") as PaymentDDResponse
                    if(paymentResponse.getData()!=null){
                        if(paymentResponse.getData().getTransactionId().isNullOrEmpty()){
                            ll_feedback.visibility = View.GONE
                        }
                    }else{
                        ll_feedback.visibility = View.GONE
                    }
                    buttonSubmit.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (feedbackAccepted == false) {
                                sendFeedback(
                                    config,
                                    paymentResponse.getData().getTransactionId().toString(),
                                    ed_feedback.text.toString()
                                )
                            }
                            if (feedbackType.isEmpty()) {
                                buttonSubmit.setAlpha(.5f)
                                buttonSubmit.setEnabled(false)
                            } else {
                                buttonSubmit.setAlpha(1f)
                                buttonSubmit.setEnabled(true)
                            }
                        }
                    })
                    imgHappy.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            imgHappy.setAlpha(1f)
                            imgAverage.setAlpha(.5f)
                            imgBad.setAlpha(.5f)
                            if (feedbackAccepted == false) {
                                feedbackType = "good"
                            }
                            titleHappy.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.black))
                            titleAverage.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                            titleBad.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                            if (feedbackType.isEmpty()) {
                                buttonSubmit.setAlpha(.5f)
                                buttonSubmit.setEnabled(false)
                            } else {
                                buttonSubmit.setAlpha(1f)
                                buttonSubmit.setEnabled(true)
                            }

                        }
                    })
                    imgAverage.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            imgHappy.setAlpha(.5f)
                            imgAverage.setAlpha(1f)
                            imgBad.setAlpha(.5f)
                            if (feedbackAccepted == false) {
                                feedbackType = "average"
                            }
                            titleHappy.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                            titleAverage.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.black))
                            titleBad.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                            if (feedbackType.isEmpty()) {
                                buttonSubmit.setAlpha(.5f)
                                buttonSubmit.setEnabled(false)
                            } else {
                                buttonSubmit.setAlpha(1f)
                                buttonSubmit.setEnabled(true)
                            }
                        }
                    })
                    imgBad.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            imgHappy.setAlpha(.5f)
                            imgAverage.setAlpha(.5f)
                            imgBad.setAlpha(1f)
                            if (feedbackAccepted == false) {
                                feedbackType = "bad"
                            }
                            titleHappy.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                            titleAverage.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                            titleBad.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.black))
                            if (feedbackType.isEmpty()) {
                                buttonSubmit.setAlpha(.5f)
                                buttonSubmit.setEnabled(false)
                            } else {
                                buttonSubmit.setAlpha(1f)
                                buttonSubmit.setEnabled(true)
                            }
                        }
                    })
                }else{
                    // Each level, from data to transaction to id, is checked in turn, and the
                    // panel is hidden as soon as one of them is missing.
                    val paymentResponse = intent.getSerializableExtra("paymentresponse") as PaymentBaseDDResponse

                    if(paymentResponse.getData()!=null) {
                        if (paymentResponse.getData().getTransaction() != null) {
                            if (paymentResponse.getData().getTransaction().getTransactionId()
                                    .isNullOrEmpty()
                            ) {
                                ll_feedback.visibility = View.GONE
                            }
                        }else{
                            ll_feedback.visibility = View.GONE
                        }
                    } else {
                        ll_feedback.visibility = View.GONE
                    }

                    buttonSubmit.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (feedbackAccepted == false) {
                                sendFeedback(
                                    config,
                                    paymentResponse.getData().getTransaction().getTransactionId().toString(),
                                    ed_feedback.text.toString()
                                )
                            }
                            if (feedbackType.isEmpty()) {
                                buttonSubmit.setAlpha(.5f)
                                buttonSubmit.setEnabled(false)
                            } else {
                                buttonSubmit.setAlpha(1f)
                                buttonSubmit.setEnabled(true)
                            }
                        }
                    })
                    imgHappy.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            imgHappy.setAlpha(1f)
                            imgAverage.setAlpha(.5f)
                            imgBad.setAlpha(.5f)
                            if (feedbackAccepted == false) {
                                feedbackType = "good"
                            }
                            titleHappy.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.black))
                            titleAverage.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                            titleBad.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                            if (feedbackType.isEmpty()) {
                                buttonSubmit.setAlpha(.5f)
                                buttonSubmit.setEnabled(false)
                            } else {
                                buttonSubmit.setAlpha(1f)
                                buttonSubmit.setEnabled(true)
                            }

                        }
                    })
                    imgAverage.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            imgHappy.setAlpha(.5f)
                            imgAverage.setAlpha(1f)
                            imgBad.setAlpha(.5f)
                            if (feedbackAccepted == false) {
                                feedbackType = "average"
                            }
                            titleHappy.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                            titleAverage.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.black))
                            titleBad.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                            if (feedbackType.isEmpty()) {
                                buttonSubmit.setAlpha(.5f)
                                buttonSubmit.setEnabled(false)
                            } else {
                                buttonSubmit.setAlpha(1f)
                                buttonSubmit.setEnabled(true)
                            }
                        }
                    })
                    imgBad.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            imgHappy.setAlpha(.5f)
                            imgAverage.setAlpha(.5f)
                            imgBad.setAlpha(1f)
                            if (feedbackAccepted == false) {
                                feedbackType = "bad"
                            }
                            titleHappy.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                            titleAverage.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                            titleBad.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.black))
                            if (feedbackType.isEmpty()) {
                                buttonSubmit.setAlpha(.5f)
                                buttonSubmit.setEnabled(false)
                            } else {
                                buttonSubmit.setAlpha(1f)
                                buttonSubmit.setEnabled(true)
                            }
                        }
                    })
                }

            }
        }
        // On the first run feedbackType is still "", so submit starts disabled until a rating is
        // chosen.
        if (feedbackType.isNotEmpty()) {
            buttonSubmit.setAlpha(1f)
            buttonSubmit.setEnabled(true)
        } else {
            buttonSubmit.setAlpha(.5f)
            buttonSubmit.setEnabled(false)
        }
    }



    /**
     * Does nothing while ActivityUtil().isBlocked() is true. Otherwise it builds a JSON body and a
     * hash string from the same fields and posts them to the feedback endpoint when the network is
     * up. It shows the spinner and sets feedbackSubmited until the callback runs.
     */
    private  fun sendFeedback(configuration: EPConfiguration, transactionId:String?, feedbackmessage:String?){
        if(!ActivityUtil().isBlocked()) {

            // The body carries storeId, transactionId, feedbackName, feedbackDes and the fixed
            // transactionType "FB".
            var jsonRequest = JSONObject()
            jsonRequest.put("storeId", configuration.getStoreId())
            // A null transaction id is sent as "" so the key is always present.
            if(transactionId!=null){
                jsonRequest.put("transactionId", transactionId)
            }else{
                jsonRequest.put("transactionId","")
            }
            jsonRequest.put("feedbackName", this.feedbackType)
            jsonRequest.put("feedbackDes", feedbackmessage)
            jsonRequest.put(
                "transactionType",
                "FB"
            )

            // Plain request string that is encrypted into the hash sent with the request
            var encrReq = ""
            // The hash string lists the fields in a fixed order. With note "ok", type "good",
            // store 123 and transaction 456 it becomes
            // feedbackDes=ok&feedbackName=good&paymentMethod=FB&storeId=123&transactionId=456.
            if(feedbackmessage.isNullOrEmpty() != true){
                encrReq = "feedbackDes=" + feedbackmessage+""
                if(feedbackType.isNotEmpty())
                {
                    encrReq = encrReq + "&feedbackName="+feedbackType
                }
                encrReq = encrReq + "&paymentMethod=FB"


                if(configuration.getStoreId().toString().isNotEmpty() === true)
                {
                    encrReq = encrReq + "&storeId="+configuration.getStoreId().toLong()
                }
                if(transactionId.isNullOrEmpty() != true)
                {
                    encrReq = encrReq + "&transactionId="+transactionId
                }
            } else {
                // Without a note the string starts at feedbackName, for example
                // feedbackName=good&paymentMethod=FB&storeId=123&transactionId=456. If the type is
                // also empty, it begins with "&paymentMethod=FB".
                if(feedbackType.isNotEmpty())
                {
                    encrReq = "feedbackName="+feedbackType
                }
                encrReq = encrReq + "&paymentMethod=FB"

                if(configuration.getStoreId().toString().isNotEmpty() === true)
                {
                    encrReq = encrReq + "&storeId="+configuration.getStoreId().toLong()
                }

                if(transactionId.isNullOrEmpty() != true)
                {
                    encrReq = encrReq + "&transactionId="+transactionId
                }
            }

            // The query string is encrypted with the store's hash key, and newlines are removed
            // from the result so the JSON value stays on one line.
            jsonRequest.put(
                "encryptedHashRequest",Validation().encrypt(encrReq, configuration.getHashKey()).replace("\n", "")
            )

            // Without a network only the toast is shown. The spinner and feedbackSubmited are left
            // untouched, so back navigation keeps working.
            if(InternetHelper().isNetworkAvailable(this))
            {
                // Local class of function type, so HttpTask can call it with the response text or
                // null. invoke only forwards to onResponse.
                class FeedbackCallback : (String?) -> Unit {
                    override fun invoke(p1: String?) {
                        this.onResponse(p1)
                    }

                    private fun onResponse(resposneJson: String?) {

                        // The spinner is hidden and feedbackSubmited is cleared before anything
                        // else, so back navigation works again after any response, including a
                        // null one.
                        ActivityUtil().hideLoading(progressBar, this@EasypayPaymentFeedback)
                        feedbackSubmited = false
                        if (resposneJson == null) {
                            Toast.makeText(this@EasypayPaymentFeedback, "Something went Wrong", Toast.LENGTH_LONG).show()
                            return
                        } else {
                            val gson = Gson()
                            val feedbackResponse = gson.fromJson(resposneJson, FeedbackBaseResponse::class.java)
                            // Status code "0" means the feedback was accepted. Any other code
                            // shows the server message and leaves the form as it was, so the user
                            // can try again.
                            val result = feedbackResponse.getStatus().getCode().toString()
                            val isSuccess = result.contentEquals("0")
                            if (isSuccess == true) {
                                Toast.makeText(
                                    this@EasypayPaymentFeedback,
                                    "" + feedbackResponse.getStatus().getMessage().toString(),
                                    Toast.LENGTH_LONG
                                ).show()
                                // The type is cleared before feedbackAccepted is set, which leaves
                                // the submit check below with an empty type.
                                feedbackType = ""
                                feedbackAccepted = true
                                // feedbackAccepted was set on the line above, so this block
                                // always runs. From now on the rating listeners are removed, the
                                // note field is emptied and made read-only, and submit stays
                                // disabled because feedbackType is "".
                                if (feedbackAccepted == true) {
                                    imgHappy.setAlpha(.5f)
                                    imgAverage.setAlpha(.5f)
                                    imgBad.setAlpha(.5f)
                                    titleHappy.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                                    titleAverage.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                                    titleBad.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.grey))
                                    imgHappy.setOnClickListener(null)
                                    imgAverage.setOnClickListener(null)
                                    imgBad.setOnClickListener(null)
                                    ed_feedback.setText("")
                                    ed_feedback.setKeyListener(null)
                                    ed_feedback.setEnabled(false)

                                    if (feedbackType.isEmpty()) {
                                        buttonSubmit.setAlpha(.5f)
                                        buttonSubmit.setEnabled(false)
                                    } else {
                                        buttonSubmit.setAlpha(1f)
                                        buttonSubmit.setEnabled(true)
                                    }
                                }
                            } else {
                                Toast.makeText(
                                    this@EasypayPaymentFeedback,
                                    "" + feedbackResponse.getStatus().getMessage().toString(),
                                    Toast.LENGTH_LONG
                                ).show()
                            }

                        }
                    }
                }

                // The spinner and the flag are set before the request starts, so back navigation
                // is already blocked while it is in flight.
                ActivityUtil().showLoading(progressBar,  this)
                feedbackSubmited = true
                // Posts the JSON text to the configured base URL plus
                // /checkout/feedback/initiate-transaction and passes the result to
                // FeedbackCallback.
                HttpTask(
                    this,
                    FeedbackCallback()
                ).execute(
                    "POST",
                    configuration.getBaseUrl()+"/checkout/feedback/initiate-transaction",
                    jsonRequest.toString()
                )
            }
            else
            {
                Toast.makeText(
                    this,
                    "Internet Not Available !",
                    Toast.LENGTH_LONG
                ).show()

            }
        }
    }

    /**
     * Writes to the same three views as setStoreDetails, so whichever runs last is what shows.
     * onCreate calls setStoreDetails before setResponse, so on paths that reach this method the
     * charity order id, store name and amount replace the store values.
     */
    @SuppressLint("SetTextI18n")
    private fun setDonationDetails(config: EPConfiguration, paymentOrder: EPPaymentOrder) {
        findViewById<TextView>(R.id.tv_orderId).text = this.orderId
        findViewById<TextView>(R.id.tv_storeName).text = this.paymnentCharity.getStoreName()
        findViewById<TextView>(R.id.tv_totalAmount).text = this.paymnentCharity.getAmount()
    }

    /**
     * Fills the order id and amount from the payment order and the store name from the
     * configuration. It runs once from onCreate.
     */
    @SuppressLint("SetTextI18n")
    private fun setStoreDetails(config: EPConfiguration, paymentOrder: EPPaymentOrder) {
        findViewById<TextView>(R.id.tv_orderId).text = paymentOrder.getOrderId()
        findViewById<TextView>(R.id.tv_storeName).text = config.getStoreName()
        findViewById<TextView>(R.id.tv_totalAmount).text = paymentOrder.getAmount().toString()
    }

    /**
     * Sets the given text as a bold toolbar title, hides the action bar's own title and shows the
     * back drawable. The navigation arrow is routed through onBackPressed, so the pending-request
     * block applies to it as well.
     */
    private fun setHeadingTitle(title: String) {
        val toolBar: Toolbar = this.findViewById(R.id.mainToolbar)
        toolBar.findViewById<TextView>(R.id.toolbar_title).text = title
        toolBar.findViewById<TextView>(R.id.toolbar_title).setTypeface(null, Typeface.BOLD)
        this.setSupportActionBar(toolBar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.mainToolbar).setNavigationIcon(R.drawable.back);
        findViewById<Toolbar>(R.id.mainToolbar).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Back navigation is ignored while feedbackSubmited is true. The callback clears the flag on
     * every response, and the flag is never set when there is no network.
     */
    override fun onBackPressed() {
        if(feedbackSubmited==false) {
            super.onBackPressed()
        }
    }


    // Builds an order id of the form ED + yyyyMMddHHmmss from the current time
    private fun generateOrderId(): String {
        // Fields come from the device's current local time. Calendar.MONTH is zero-based, so it
        // gets 1 added, and every part below 10 gets a leading zero.
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        // Typed Any so the same variable can hold the Int and then its padded String. The cast
        // back to Int is valid because the comparison runs before any reassignment.
        var month: Any = c.get(Calendar.MONTH)
        month = (month as Int) + 1
        if (month < 10) {
            month = "0$month"
        }
        var day: Any = c.get(Calendar.DAY_OF_MONTH)
        if ((day as Int) < 10) {
            day = "0$day"
        }
        var hour: Any = c.get(Calendar.HOUR_OF_DAY)
        if ((hour as Int) < 10) {
            hour = "0${hour}"
        }
        var minute: Any = c.get(Calendar.MINUTE)
        if ((minute as Int) < 10) {
            minute = "0$minute"
        }
        var second: Any = c.get(Calendar.SECOND)
        if ((second as Int) < 10) {
            second = "0$second"
        }
        // Month index 2, day 7, hour 9, minute 5 and second 30 give ED, then the four-digit year,
        // then 0307090530. Two calls within the same second return the same id.
        return "ED$year$month$day$hour$minute$second"
    }

    /**
     * Fills the status area by payment method. DD responses count as success on code "0", other
     * non-CC methods on "0000", and CC on a code and status pair. Success shows the transaction,
     * amount and date rows; failure hides them and shows the server message in tv_failure.
     */
    private fun setResponse() {
        val paymentTypeSelected = intent.getSerializableExtra("paymenttype") as AllowedPaymentMethods
        if(paymentTypeSelected.getPaymentMethod().contentEquals("DD")){
            val responseCode = intent.getSerializableExtra("responseCode") as String
            val responseMethod = intent.getSerializableExtra("responseMethod") as String
            if(responseMethod.contentEquals("OTP")){
                val paymentResponse = intent.getSerializableExtra("paymentresponse") as PaymentDDResponse
                // DD payments succeed only on status code "0", unlike the "0000" used by the
                // non-DD branches below.
                val paymentStatusCode = paymentResponse.getStatus().getCode().toString()
                val isSuccess = paymentStatusCode.contentEquals("0")
                if (isSuccess == true) {
                    titleStatus.text = this.getText(R.string.awesome)
                    titleStatus.setTextColor(this.resources.getColor(R.color.green))
                    imgIcon.setImageResource(R.drawable.ic_success)
                    paymentStatus.text = this.getText(R.string.successPayment)
                    transactionId.text = paymentResponse.getData().getTransactionId().toString()
                    totalAmount.text = paymentOrder.getAmount().toString()
                    // OTP results show the current device time rather than a server date. The "hh"
                    // pattern gives a 12-hour clock with no AM/PM marker.
                    val dateText = android.text.format.DateFormat.format(
                        "dd-MM-yyyy hh:mm:ss",
                        Calendar.getInstance(Locale.ENGLISH)
                    )
                    paymentDate.text = dateText.toString()
                    ll_transactionId.visibility = View.VISIBLE
                    ll_amount.visibility = View.VISIBLE
                    tv_failure.visibility = View.GONE
                    ll_token.visibility = View.GONE
                } else {
                    titleStatus.text = this.getText(R.string.onno)
                    titleStatus.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.red))
                    imgIcon.setImageResource(R.drawable.ic_failure)
                    paymentStatus.text = this.getText(R.string.failurePayment)
                    tv_failure.text = paymentResponse.getStatus().getMessage()
                    ll_transactionId.visibility = View.GONE
                    ll_amount.visibility = View.GONE
                    // On failure the date view is hidden as well, and only the message is shown.
                    paymentDate.visibility = View.GONE
                    tv_failure.visibility = View.VISIBLE
                    ll_token.visibility = View.GONE
                }

            }else{
                val paymentResponse = intent.getSerializableExtra("paymentresponse") as PaymentBaseDDResponse
                val paymentStatusCode = paymentResponse.getStatus().getCode().toString()
                val isSuccess = paymentStatusCode.contentEquals("0")
                when {
                    isSuccess -> {
                        titleStatus.text = this.getText(R.string.awesome)
                        titleStatus.setTextColor(this.resources.getColor(R.color.green))
                        imgIcon.setImageResource(R.drawable.ic_success)
                        paymentStatus.text = this.getText(R.string.successPayment)
                        transactionId.text = paymentResponse.getData().getTransaction().getTransactionId()
                            .toString()
                        totalAmount.text = paymentOrder.getAmount().toString()
                        val cal: Calendar = Calendar.getInstance(Locale.ENGLISH)
                        // The server transaction date is read as epoch milliseconds, so it must be
                        // numeric text, or toLong throws NumberFormatException.
                        val date = paymentResponse.getData().getTransaction().getTransactionDate()
                        val millis = date.toLong()
                        cal.timeInMillis = millis
                        val dateText = android.text.format.DateFormat.format("dd-MM-yyyy hh:mm:ss", cal)
                        paymentDate.text = dateText.toString()
                        ll_transactionId.visibility = View.VISIBLE
                        ll_amount.visibility = View.VISIBLE
                        tv_failure.visibility = View.GONE
                        ll_token.visibility = View.GONE
                    }
                    else -> {
                        titleStatus.text = this.getText(R.string.onno)
                        titleStatus.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.red))
                        imgIcon.setImageResource(R.drawable.ic_failure)
                        paymentStatus.text = this.getText(R.string.failurePayment)
                        tv_failure.text = paymentResponse.getStatus().getMessage()
                        ll_transactionId.visibility = View.GONE
                        ll_amount.visibility = View.GONE
                        paymentDate.visibility = View.GONE
                        tv_failure.visibility = View.VISIBLE
                        ll_token.visibility = View.GONE
                    }
                }
            }

        }else {
            // This branch is taken only when the card flow passed ccResponseSuccess "true". In
            // that case paymentresponse must be a CCTransactionStatusResponse.
            if (paymentTypeSelected.getPaymentMethod().contentEquals("CC") && this.ccResponseSuccess.contentEquals("true")) {
                val paymentResponse =
                    intent.getSerializableExtra("paymentresponse") as CCTransactionStatusResponse
                // Only two pairs count as success: code "1" with AUTHORIZED, or code "0" with
                // PAID. A pair such as code "1" with PAID is shown as a failure.
                val isSuccessCard =
                    paymentResponse.getData().getCode().contentEquals("1") && paymentResponse.getData().getStatus().contentEquals("AUTHORIZED")
                val isSuccessDebit =
                    paymentResponse.getData().getCode().contentEquals("0") && paymentResponse.getData().getStatus().contentEquals("PAID")

                if (isSuccessCard == true || isSuccessDebit == true) {
                    titleStatus.text = this.getText(R.string.awesome)
                    titleStatus.setTextColor(this.resources.getColor(R.color.green))
                    imgIcon.setImageResource(R.drawable.ic_success)
                    paymentStatus.text = this.getText(R.string.successPayment)
                    // For cards the id row is relabelled "Transaction Number", and the amount and
                    // date come straight from the response text instead of the order.
                    transactionIdTV.text = "Transaction Number"
                    transactionId.text = paymentResponse.getData().getTransactionNumber()
                    totalAmount.text = paymentResponse.getData().getAmount()
                    paymentDate.text = paymentResponse.getData().getDate()
                    ll_transactionId.visibility = View.VISIBLE
                    ll_amount.visibility = View.VISIBLE
                    tv_failure.visibility = View.GONE
                    ll_token.visibility = View.GONE
                } else {
                    titleStatus.text = this.getText(R.string.onno)
                    titleStatus.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.red))
                    imgIcon.setImageResource(R.drawable.ic_failure)
                    paymentStatus.text = this.getText(R.string.failurePayment)
                    // A FAILED status with code "0" or "1" takes its message from the card
                    // response when mpgsFlag is "true". That message comes from the MPGS or MIGS
                    // field as mpgsOrMigs says; any other mpgsOrMigs value leaves tv_failure
                    // unchanged.
                    if ((paymentResponse.getData().getCode().contentEquals("1") || paymentResponse.getData().getCode()
                            .contentEquals("0")) &&
                        paymentResponse.getData().getStatus().contentEquals("FAILED")
                    ) {
                        if (this.mpgsFlag.contentEquals("true")) {
                            var paymentCCCardResponse =
                                intent.getSerializableExtra("paymentCCCardResponse") as PaymentCCCardResponse
                            if (this.mpgsOrMigs.contentEquals("MPGS")) {
                                tv_failure.text = paymentCCCardResponse.getData().getMpgsMessage()
                            } else if (this.mpgsOrMigs.contentEquals("MIGS")) {
                                tv_failure.text = paymentCCCardResponse.getData().getMigsMessage()
                            }
                        } else {
                            tv_failure.text = paymentResponse.getData().getMessage()
                        }
                    } else {
                        // Other failures use the data message, or "Request Failed" when there is
                        // no data.
                        if (paymentResponse.getData() != null) {
                            tv_failure.text = paymentResponse.getData().getMessage()
                        } else {
                            tv_failure.text = "Request Failed"
                        }
                    }
                    ll_transactionId.visibility = View.GONE
                    ll_amount.visibility = View.GONE
                    paymentDate.visibility = View.GONE
                    tv_failure.visibility = View.VISIBLE
                    ll_token.visibility = View.GONE
                }


            } else if (paymentTypeSelected.getPaymentMethod().contentEquals("CC") && this.ccResponseSuccess.contentEquals("false")) {
                // CC with ccResponseSuccess "false" changes the screen only on a non-"0000" code.
                // On "0000" the layout keeps its defaults.
                val paymentResponse = intent.getSerializableExtra("paymentresponse") as PaymentBaseResponse
                val response = paymentResponse.getStatus().getCode().toString()
                val isSuccess = response.contentEquals("0000")
                if (isSuccess === false) {
                    titleStatus.text = this.getText(R.string.onno)
                    titleStatus.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.red))
                    imgIcon.setImageResource(R.drawable.ic_failure)
                    paymentStatus.text = this.getText(R.string.failurePayment)
                    tv_failure.text = paymentResponse.getStatus().getMessage()
                    ll_transactionId.visibility = View.GONE
                    ll_amount.visibility = View.GONE
                    paymentDate.visibility = View.GONE
                    tv_failure.visibility = View.VISIBLE
                    ll_token.visibility = View.GONE
                }

            }else {
                // Covers every other method, and also CC whose ccResponseSuccess is neither "true"
                // nor "false", such as "" when the extra is absent.
                val paymentResponse = intent.getSerializableExtra("paymentresponse") as PaymentBaseResponse
                if(paymentTypeSelected.getPaymentMethod().contentEquals("OTC") ==false) {
                    val response = paymentResponse.getStatus().getCode().toString()
                    val isSuccess = response.contentEquals("0000")
                    if (isSuccess == true) {
                        titleStatus.text = this.getText(R.string.awesome)
                        titleStatus.setTextColor(this.resources.getColor(R.color.green))
                        imgIcon.setImageResource(R.drawable.ic_success)
                        paymentStatus.text = this.getText(R.string.successPayment)
                        transactionId.text = paymentResponse.getData().getTransactionId().toString()
                        totalAmount.text = paymentResponse.getData().getAmount()
                        paymentDate.text = paymentResponse.getData().getDate()
                        ll_transactionId.visibility = View.VISIBLE
                        ll_amount.visibility = View.VISIBLE
                        tv_failure.visibility = View.GONE
                        ll_token.visibility = View.GONE
                        // The donation panel is set up only after a successful non-OTC payment,
                        // and setDonation acts only for MA.
                        setDonation(paymentTypeSelected);
                    } else {
                        titleStatus.text = this.getText(R.string.onno)
                        titleStatus.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.red))
                        imgIcon.setImageResource(R.drawable.ic_failure)
                        paymentStatus.text = this.getText(R.string.failurePayment)
                        tv_failure.text = paymentResponse.getStatus().getMessage()
                        ll_transactionId.visibility = View.GONE
                        ll_amount.visibility = View.GONE
                        paymentDate.visibility = View.GONE
                        tv_failure.visibility = View.VISIBLE
                        ll_token.visibility = View.GONE
                        when {
                            // On an MA failure with an empty transactionStatus, a charity order
                            // without an amount gets the amount and storeName fields and is shown
                            // through setDonationDetails. A charity order that already has an
                            // amount ends the method without showing anything.
                            paymentTypeSelected.getPaymentMethod().contentEquals("MA") -> {
                                if (this.transactionStatus.isEmpty()) {
                                    if (paymnentCharity.getAmount().isNullOrEmpty()) {
                                        paymnentCharity.setStoreName(this.storeName)
                                        paymnentCharity.setAmount(this.amount)
                                    } else {
                                        return
                                    }
                                    this.setDonationDetails(
                                        this.storeConfig,
                                        this.paymentOrder
                                    )
                                }
                            }
                        }
                    }
                }
                else{
                    // OTC payments produce a token instead of a transaction, so the payment panel
                    // is hidden and the token area is used for both outcomes.
                    val response = paymentResponse.getStatus().getCode().toString()
                    val isSuccess = response.contentEquals("0000")
                    var messageText = ""
                    if (isSuccess == true) {
                        titleStatus.text = this.getText(R.string.awesome)
                        titleStatus.setTextColor(this.resources.getColor(R.color.green))
                        // On success the status title and payment panel are hidden, and the token,
                        // its title and the instruction text are shown.
                        titleStatus.visibility = View.GONE
                        imgIcon.setImageResource(R.drawable.ic_success)
                        ll_payment.visibility = View.GONE
                        ll_token.visibility = View.VISIBLE
                        titleToken.visibility = View.VISIBLE
                        titleToken.text = this.getText(R.string.pleaseNoteToken)
                        tokenID.visibility = View.VISIBLE
                        tokenID.text = paymentResponse.getData().getPaymentToken()
                        token_text.visibility = View.VISIBLE
                        // The message joins five string resources with the token expiry, the
                        // amount and the order id. Any spacing between the parts has to come from
                        // the resources.
                        messageText = getString(R.string.tokenwillexpire)+paymentResponse.getData().getTokenExpiry()+getString(R.string.pleasevisit)+paymentResponse.getData().getAmount()+getString(R.string.againstorder)+paymentResponse.getData().getOrderId()+getString(R.string.beforeexpiry)
                    } else {
                        titleStatus.text = this.getText(R.string.onno)
                        titleStatus.setTextColor(this@EasypayPaymentFeedback.resources.getColor(R.color.red))
                        paymentStatus.text = this.getText(R.string.failurePayment)
                        imgIcon.setImageResource(R.drawable.ic_failure)
                        ll_payment.visibility = View.GONE
                        ll_token.visibility = View.VISIBLE
                        titleToken.visibility = View.GONE
                        tokenID.visibility = View.GONE
                        token_text.visibility = View.VISIBLE
                        // On failure the token and its title stay hidden, and the instruction area
                        // shows the server's status message.
                        messageText = paymentResponse.getStatus().getMessage()
                    }
                    token_text.text = messageText
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any synthetic view property is touched, including those used in
        // setHeadingTitle and the set methods below.
        setContentView(R.layout.activity_payment)
        val title =  resources.getString(R.string.easypaisa_wallet)
        setHeadingTitle(title)
        progressBar = findViewById<ProgressBar>(R.id.loading_spinner)
        this.storeConfig= this.intent.getSerializableExtra("config") as EPConfiguration
        this.paymentOrder = this.intent.getSerializableExtra("paymentOrder") as EPPaymentOrder
        // The charity order is optional. Without it a blank order with five empty strings is
        // created, so setDonation always has an object to write into.
        if(this.intent.getSerializableExtra("charityOrder") != null) {
            this.paymnentCharity = this.intent.getSerializableExtra("charityOrder") as EPPaymentCharityOrder
        }else{
            this.paymnentCharity = EPPaymentCharityOrder("","","","","")
        }
        // Each optional string is copied only when present. Absent extras leave the lateinit
        // fields unset and the plain flags as "".
        if(this.intent.getStringExtra("orderId")!=null) {
            this.orderId = this.intent.getStringExtra("orderId").toString()
        }
        if(this.intent.getStringExtra("amount")!=null) {
            this.amount = this.intent.getStringExtra("amount").toString()
        }
        if(this.intent.getStringExtra("storeName")!=null) {
            this.storeName = this.intent.getStringExtra("storeName").toString()
        }
        if(this.intent.getStringExtra("transactionStatus")!=null) {
            this.transactionStatus = this.intent.getStringExtra("transactionStatus").toString()
        }
        if(this.intent.getStringExtra("mpgsFlag")!=null) {
            this.mpgsFlag = this.intent.getStringExtra("mpgsFlag").toString()
        }
        if(this.intent.getStringExtra("ccResponseSuccess")!=null) {
            this.ccResponseSuccess = this.intent.getStringExtra("ccResponseSuccess").toString()
        }
        if(this.intent.getStringExtra("mpgsOrMigs")!=null) {
            this.mpgsOrMigs = this.intent.getStringExtra("mpgsOrMigs").toString()
        }
        // Fields must be filled before these calls. setStoreDetails runs before setResponse so
        // that donation details written during setResponse replace the store values.
        this.setFeedback(this.storeConfig)
        this.setStoreDetails(this.storeConfig,this.paymentOrder)
        this.setResponse()
        // Keeps the soft keyboard hidden when the screen opens, even though it contains the
        // feedback and donation text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }
}
