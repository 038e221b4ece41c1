/*
 * Reuses LanguageActivity's behaviour unchanged under its own activity class.
 */
package com.lge.puricarewearable.activity;

public class WelcomeLanguageActivity extends LanguageActivity {
}
