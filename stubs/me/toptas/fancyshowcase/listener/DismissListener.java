// Stand-in for FancyShowCaseView's DismissListener (me.toptas.fancyshowcase, JitPack only).
package me.toptas.fancyshowcase.listener;

public interface DismissListener {
    /** The show case was hidden; id is its showOnce id (null: none is set). */
    void onDismiss(String id);

    /** The show case was not shown because it had been shown once before. */
    void onSkipped(String id);
}
