/*
 * Plain holder for a user's name, sex, ID number and contact details, with no behaviour of its
 * own.
 */
package com.quaralia.jss12345.model;

public class UserInfo {
    public String ClientName;
    public String Sex;
    public String IDNumber;
    public String ContactPerson;
    public String ContactTel;
    public String ContactFax;
    public String ContactMobile;
    public String ContactMail;
}
