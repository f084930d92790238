/*
 * FIFO buffer of track points sent in batches. addList appends; when the current batch is empty,
 * getNear20 moves the oldest 20 points into a new batch and increments the batch ID (the first
 * call makes it 2). A batch is resent until removeListForId clears it with a matching ID. With
 * nothing queued, each getNear20 call still increments the ID.
 */
package cn.com.bravono.taxi.service;

import java.util.ArrayList;
import java.util.List;

public class Savedate {

    private List<dateBean> list=new ArrayList<dateBean>();
    private List<dateBean> currentUpList;
    private int currentUpID=1;

    public List<dateBean> getList() {
        return list;
    }

    public void setList(List<dateBean> list) {
        this.list = list;
    }

    public void addList(dateBean point){
        if(list==null){
            list=new ArrayList<dateBean>();
        }
        list.add(point);
    }


    // 当前批次为空时取下一批（最多20条）并递增批次ID
    public List<dateBean> getNear20(){
        if(currentUpList==null || currentUpList.isEmpty()){
            currentUpList= getlistForCache();
            currentUpID++;
        }
        return currentUpList;
    }


    //先进先出
    public List<dateBean> getlistForCache() {
        synchronized (list) {
            List<dateBean> msgBeans = new ArrayList<dateBean>();
            int len = list.size();
            if (len > 20) {
                len = 20;
            }
            for (int i = 0; i < len; ++i) {
                msgBeans.add(list.get(i));
            }
            //移除
            RemovedateBean(msgBeans);
            return msgBeans;
        }
    }
    //再移除得时候   如果ID不统一，不给移除
    public void removeListForId(int currentid){
        if(currentid!=currentUpID) { return;}
        if(currentUpList!=null){
            currentUpList.clear();
        }
    }

    public void RemovedateBean(List<dateBean> beans){
        list.removeAll(beans);
    }

    public int getCurrentUpID(){
        return currentUpID;
    }

}
