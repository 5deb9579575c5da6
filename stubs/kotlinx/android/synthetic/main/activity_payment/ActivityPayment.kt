// Stand-in for the Kotlin Android Extensions view bindings of layout activity_payment (the
// kotlinx.android.synthetic compiler plug-in, removed from Kotlin): one property per view that
// EasypayPaymentFeedback.kt uses, each a findViewById of that id, as the plug-in generated.

package kotlinx.android.synthetic.main.activity_payment

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import telenor.com.ep_v1_sdk.R

/**
 * Each read of these properties runs findViewById again, unlike the plug-in, which kept the views
 * it found in a per-activity cache and looked each id up only once.
 */
val Activity.ll_donation: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_donation)
val Activity.tv_charity: TextView get() = findViewById<TextView>(R.id.tv_charity)
val Activity.tv_donation1: TextView get() = findViewById<TextView>(R.id.tv_donation1)
val Activity.tv_donation2: TextView get() = findViewById<TextView>(R.id.tv_donation2)
val Activity.tv_donation3: TextView get() = findViewById<TextView>(R.id.tv_donation3)
val Activity.buttonDonate: Button get() = findViewById<Button>(R.id.buttonDonate)
val Activity.ed_donation_amount_cc: EditText get() = findViewById<EditText>(R.id.ed_donation_amount_cc)
val Activity.imgArrowLeft: ImageView get() = findViewById<ImageView>(R.id.imgArrowLeft)
val Activity.imgArrowRight: ImageView get() = findViewById<ImageView>(R.id.imgArrowRight)
val Activity.ll_feedback: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_feedback)
val Activity.buttonSubmit: Button get() = findViewById<Button>(R.id.buttonSubmit)
val Activity.ed_feedback: EditText get() = findViewById<EditText>(R.id.ed_feedback)
val Activity.imgHappy: ImageView get() = findViewById<ImageView>(R.id.imgHappy)
val Activity.imgAverage: ImageView get() = findViewById<ImageView>(R.id.imgAverage)
val Activity.imgBad: ImageView get() = findViewById<ImageView>(R.id.imgBad)
val Activity.titleHappy: TextView get() = findViewById<TextView>(R.id.titleHappy)
val Activity.titleAverage: TextView get() = findViewById<TextView>(R.id.titleAverage)
val Activity.titleBad: TextView get() = findViewById<TextView>(R.id.titleBad)
val Activity.titleStatus: TextView get() = findViewById<TextView>(R.id.titleStatus)
val Activity.imgIcon: ImageView get() = findViewById<ImageView>(R.id.imgIcon)
val Activity.paymentStatus: TextView get() = findViewById<TextView>(R.id.paymentStatus)
val Activity.transactionId: TextView get() = findViewById<TextView>(R.id.transactionId)
val Activity.totalAmount: TextView get() = findViewById<TextView>(R.id.totalAmount)
val Activity.paymentDate: TextView get() = findViewById<TextView>(R.id.paymentDate)
val Activity.ll_transactionId: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_transactionId)
val Activity.ll_amount: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_amount)
val Activity.tv_failure: TextView get() = findViewById<TextView>(R.id.tv_failure)
val Activity.ll_token: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_token)
val Activity.transactionIdTV: TextView get() = findViewById<TextView>(R.id.transactionIdTV)
val Activity.ll_payment: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_payment)
val Activity.titleToken: TextView get() = findViewById<TextView>(R.id.titleToken)
val Activity.tokenID: TextView get() = findViewById<TextView>(R.id.tokenID)
val Activity.token_text: TextView get() = findViewById<TextView>(R.id.token_text)
