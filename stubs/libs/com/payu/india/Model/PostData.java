// Stand-in for the PayU payment SDK's result holder: no registry serves it. Code 0 means the
// result holds a value; any other code means the result holds an error message.
package com.payu.india.Model;

public class PostData {

    private int code;
    private String result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
