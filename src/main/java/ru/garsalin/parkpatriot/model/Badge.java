/*
 * Serializable holder of five contact strings; it extends neither Entity nor carries TableRef, so
 * it has no id or table.
 */
package ru.garsalin.parkpatriot.model;

import java.io.Serializable;

public class Badge implements Serializable {
    public String name;
    public String organization;
    public String position;
    public String email;
    public String phone;
}
