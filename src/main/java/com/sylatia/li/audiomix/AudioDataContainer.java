/*
 * Keeps a thread-safe FIFO queue of short sample blocks. Producers append whole arrays with add,
 * and consumers either pop one block with firstElement or pull an exact count with get, which
 * splits a block across calls when needed. Every public method is synchronized on the instance.
 */
package com.sylatia.li.audiomix;

import java.util.Arrays;
import java.util.Vector;

/**
 * audio data container
 */
public class AudioDataContainer{

    /**
     * Holds the caller's arrays themselves, not copies, so later changes by the caller show
     * through.
     */
    private Vector<short[]> mData = new Vector<short[]>();

    public synchronized void add(short[] data){

        mData.add(data);
    }

    public synchronized int size(){

        return mData.size();
    }

    /**
     * 返回 第一个数据块
     * @return
     */
    public synchronized short[] firstElement(){

        return mData.size()>0 ? mData.remove(0):null;
    }

    /**
     * 依次取得数据， 直到拿到的数据满足 length个short，不足部分为0
     * @param length 想要读取的short数
     * @return
     */
    public synchronized short[] get(int length){


        // Trace: with {1,2} and {3,4,5} queued, get(4) copies 1,2 (remain 2), copies 3,4, pushes
        // {5} back to the front and returns {1,2,3,4}; if the queue runs dry first, the tail stays
        // zero, and get(0) returns an empty array.
        short[] results = new short[length];
        int remain = length;

        while(remain >0 && mData.size()>0){

            short[] first = mData.remove(0);

            if(first.length <= remain){

                System.arraycopy(first, 0, results, results.length-remain, first.length);
                remain -= first.length;

                continue;

            } else { // in this case , read part of the data, store back the rest

                System.arraycopy(first, 0, results, results.length-remain, remain);

                short[] secondHalf = Arrays.copyOfRange(first, remain, first.length);
                mData.add(0, secondHalf);
                remain = 0;
            }
        }

        return results;
    }

    public synchronized void clear(){
        mData.clear();
    }

    private void print(){

        System.out.println("-------------------------------");

        for(short[] arr:mData){

            System.out.println(Arrays.toString(arr));
        }

        System.out.println("-------------------------------");
    }

    public static void main(String[] args) {

        AudioDataContainer c = new AudioDataContainer();

        c.add(new short[]{1,2});
        c.add(new short[]{3,4, 5});

        c.add(new short[]{6,7,8, 9});
        c.add(new short[]{10,11,12, 13, 14});

        c.print();
    }
}
