/*
 * Describes one delivery order as the server sends it: ids, item, sender and receiver addresses
 * with coordinates, fees, status, timing, booking and queue fields, an optional voice note and,
 * for merged orders, a list of child details. Jackson fills it from JSON and skips unknown keys,
 * and Serializable lets a whole instance pass through Java serialization. All state is in public
 * fields, most paired with a getter and setter that only read or write that field, with no checks
 * or conversions.
 */
package com.daldanex.bean;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Serialization walks every non-transient field, so the OrderDetail elements in child must be
 * Serializable too, or writing an instance with a non-empty child throws NotSerializableException.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReceiveOrder implements Serializable {
    public String order_id;//订单id 
    public String booking_time;//预期送达时间 
    public String item_name;//物品
    public String item_weight;//物品重量 
    public String distance;//配送距离 
    /**
     * Money uses two units: insure_value is in yuan while shipping_amount and tip_fee are in fen,
     * so insure_value 50 and shipping_amount 5000 both mean 50 yuan; multiply insure_value by 100
     * before comparing.
     */
    public int insure_value;// 保价金额 单位元
    public String sender_region_id;//发件人行政区域信息id    
    public String sender_address;//发件人地址
    /**
     * Coordinates are doubles here but strings in ShipperPosition, so comparing against a shipper
     * position needs a parse first.
     */
    public double sender_lng;//发件人经度
    public double sender_lat;//发件人纬度 
    public String receiver_region_id;//收件人行政区域信息id 
    public String receiver_address;//收件人地址
    public double receiver_lng;//收件人经度 
    public double receiver_lat;//收件人纬度
    public String content;//订单内容 
    public int  status;//订单状态 
    public int shipping_amount;//运费 单位分
    public int tip_fee;//小费： 单位分
    /**
     * kind decides how to read the rest: 1 is a single order, 0 a parent whose child list and
     * child_nums describe the merged orders.
     */
    public int kind;//单个订单：1  父订单：0
    /**
     * Stays null when the JSON has no child key; nothing in this class creates an empty list.
     */
    public List<OrderDetail> child;
    public int the_original_price;//原始配送费
    public int child_nums;//合并数量
    public String voice;//语音内容
    public int voice_duration;//语音内容时长
    public String parent;//是否被合并，取值：否   是
    /**
     * Two forms of the estimate are kept side by side, text to the minute and an int to the
     * second; neither is derived from the other here.
     */
    public String  estimate_time;//预计送达时间（精确到分钟）
    public String shipping_timeout;//接单超时时间
    public int estimate_time_seconds;//预计送达时间（精确到秒）
    public int bookstat;//0 不可预订   1可预订
    public String sendway;//预订信息

    /**
     * The queue window is kept as raw strings; no parsing and no check that start comes before end
     * happen here.
     */
    public String queue_start_time;
    public String queue_end_time;
    public String express_company;//快递公司

    /**
     * These two have no accessors, so code and Jackson reach them only as public fields.
     */
    public String sender_region_area;//发件人详细地址
    public String receiver_region_area;//收件人详细地址

    /**
     * Each accessor only reads or writes its own public field, so code using the field and code
     * using the getter always see the same value.
     */
    public String getQueue_start_time() {
        return queue_start_time;
    }

    public void setQueue_start_time(String queue_start_time) {
        this.queue_start_time = queue_start_time;
    }

    public String getQueue_end_time() {
        return queue_end_time;
    }

    public void setQueue_end_time(String queue_end_time) {
        this.queue_end_time = queue_end_time;
    }

    /**
     * A float with no accessor; it stays 0.0 until a my_distance key in the JSON or a direct
     * assignment sets it.
     */
    public float my_distance; //距离我的店(快递员到该用户的当前位置)


    /**
     * Returns the held list itself, not a copy, so changes made through it change this order.
     */
    public List<OrderDetail> getChild() {
        return child;
    }
    public void setChild(List<OrderDetail> child) {
        this.child = child;
    }
    public String getOrder_id() {
            return order_id;
        }
        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }
        public String getBooking_time() {
            return booking_time;
        }
        public void setBooking_time(String booking_time) {
            this.booking_time = booking_time;
        }
        public String getItem_name() {
            return item_name;
        }
        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }
        public String getItem_weight() {
            return item_weight;
        }
        public void setItem_weight(String item_weight) {
            this.item_weight = item_weight;
        }
        public String getDistance() {
            return distance;
        }
        public void setDistance(String distance) {
            this.distance = distance;
        }
        public int getInsure_value() {
            return insure_value;
        }
        public void setInsure_value(int insure_value) {
            this.insure_value = insure_value;
        }
        public String getSender_region_id() {
            return sender_region_id;
        }
        public void setSender_region_id(String sender_region_id) {
            this.sender_region_id = sender_region_id;
        }
        public String getSender_address() {
            return sender_address;
        }
        public void setSender_address(String sender_address) {
            this.sender_address = sender_address;
        }
        public double getSender_lng() {
            return sender_lng;
        }
        public void setSender_lng(double sender_lng) {
            this.sender_lng = sender_lng;
        }
        public double getSender_lat() {
            return sender_lat;
        }
        public void setSender_lat(double sender_lat) {
            this.sender_lat = sender_lat;
        }
        public String getReceiver_region_id() {
            return receiver_region_id;
        }
        public void setReceiver_region_id(String receiver_region_id) {
            this.receiver_region_id = receiver_region_id;
        }
        public String getReceiver_address() {
            return receiver_address;
        }
        public void setReceiver_address(String receiver_address) {
            this.receiver_address = receiver_address;
        }
        public double getReceiver_lng() {
            return receiver_lng;
        }
        public void setReceiver_lng(double receiver_lng) {
            this.receiver_lng = receiver_lng;
        }
        public double getReceiver_lat() {
            return receiver_lat;
        }
        public void setReceiver_lat(double receiver_lat) {
            this.receiver_lat = receiver_lat;
        }
        public String getContent() {
            return content;
        }
        public void setContent(String content) {
            this.content = content;
        }
        public int getStatus() {
            return status;
        }
        public void setStatus(int status) {
            this.status = status;
        }
        public int getShipping_amount() {
            return shipping_amount;
        }
        public void setShipping_amount(int shipping_amount) {
            this.shipping_amount = shipping_amount;
        }
    
    /**
     * In fen like shipping_amount, so 150 means 1.50 yuan.
     */
    public void setTip_fee(int tip_fee) {
        this.tip_fee = tip_fee;
    }
    
    public int getTip_fee() {
        return tip_fee;
    }
    public void setKind(int kind) {
        this.kind = kind;
    }
    public int getKind() {
        return kind;
    }
    /**
     * Stored apart from shipping_amount; this class never computes one from the other.
     */
    public void setThe_original_price(int the_original_price) {
        this.the_original_price = the_original_price;
    }
    public int getThe_original_price() {
        return the_original_price;
    }
    
    
    public void setChild_nums(int child_nums) {
        this.child_nums = child_nums;
    }
    public int getChild_nums() {
        return child_nums;
    }
    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public int getVoice_duration() {
        return voice_duration;
    }

    public void setVoice_duration(int voice_duration) {
        this.voice_duration = voice_duration;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getParent() {
        return parent;
    }

    public String getEstimate_time() {
        return estimate_time;
    }

    public void setEstimate_time(String estimate_time) {
        this.estimate_time = estimate_time;
    }

    public String getShipping_timeout() {
        return shipping_timeout;
    }

    public void setShipping_timeout(String shipping_timeout) {
        this.shipping_timeout = shipping_timeout;
    }

    public int getEstimate_time_seconds() {
        return estimate_time_seconds;
    }

    public void setEstimate_time_seconds(int estimate_time_seconds) {
        this.estimate_time_seconds = estimate_time_seconds;
    }

    public int getBookstat() {
        return bookstat;
    }

    public void setBookstat(int bookstat) {
        this.bookstat = bookstat;
    }

    /**
     * sendway is a plain string here, while SendWayBean holds booking data as an id and a title;
     * this class converts nothing between them.
     */
    public String getSendway() {
        return sendway;
    }

    public void setSendway(String sendway) {
        this.sendway = sendway;
    }

    public void setExpress_company(String express_company) {
        this.express_company = express_company;
    }

    public String getExpress_company() {
        return express_company;
    }
}
