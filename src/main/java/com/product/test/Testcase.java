package com.product.test;

/** One testcase entry of testcase.xml: its name and whether it is checked. */
public class Testcase {
    private String name;
    private boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
