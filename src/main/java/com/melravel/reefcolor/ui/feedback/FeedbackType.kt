package com.melravel.reefcolor.ui.feedback

/** The kind of feedback chosen on the form; SubmitFeedbackAction sends it as "suggestion", "bug" or "other". */
enum class FeedbackType {
    IMPROVE,
    BUG,
    OTHER
}
