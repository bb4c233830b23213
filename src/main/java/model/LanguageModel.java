/*
 * Plain pair of public fields; the code is not checked.
 */
package model;

/**
 * One entry of the language dialog: the shown name and the locale code it sets.
 */
public class LanguageModel {
    public String languageName;
    public String languageCode;
}
