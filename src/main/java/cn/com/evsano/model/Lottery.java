/*
 * Response for a draw: a message, server time and a data block with draw_status and prizes. Each
 * prize has a type, lottery id, amount, amount per unit and round index.
 */
package cn.com.evsano.model;

import java.util.List;

public class Lottery {

    public String result_code;
    public String request_id;
    public String message;
    public DataBean data;
    public int server_time;

    public static class DataBean {

        public String draw_status;
        public List<PrizesBean> prizes;

        public static class PrizesBean {

            public String prize_type;
            public int lottery_id;
            public int amount;
            public int amount_per_unit;
            public int round_index;
        }
    }
}
