/*
 * Holds a header and body text pair with a reduce flag, filled from JSON or built directly; it is
 * not Parcelable.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class EstimateFeeInfoBean {

    public String header;
    public String body;

    public boolean isReduce;

    public EstimateFeeInfoBean() {
    }


    public EstimateFeeInfoBean(String head,String body,boolean isReduce){
        header = head;
        this.body = body;
        this.isReduce = isReduce;
    }

    /**
     * Sets isReduce to false by passing on to the three-argument constructor.
     */
    public EstimateFeeInfoBean(String head,String body){
        this(head,body,false);
    }

    @Override
    public String toString() {
        return "OrderOtherInfoBean [header=" + header + ", body=" + body + "]";
    }

}
