/*
 * Requirement levels a guest field can have for one country.
 */
package com.zenrivio.app.CurrentVersion.Models;

public enum ChekinMandatory {
    mandatory, notmandatory, optional
}
