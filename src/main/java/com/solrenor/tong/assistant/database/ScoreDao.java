/*
 * Keeps scores offline in a local "Score" table with player_id, hole_no and score columns, and
 * reads them back as ScoreJson players. Each method gets a writable database from the helper, runs
 * one query, insert or delete, and then closes it. getScore returns every stored row, deleteScore
 * removes the rows for one player and hole, and deleteAllScore empties the table.
 */
package com.solrenor.tong.assistant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrenor.tong.assistant.bean.ScoreJson;
import com.solrenor.tong.assistant.bean.ScoreJson.Player;
import com.solrenor.tong.assistant.bean.ScoreJson.Score;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线成绩提交
 */
public class ScoreDao {
    private Context mContext;
    private ScoreDbOpenHelper mScoreDbOpenHelper;
    private SQLiteDatabase mDatabase;

    public ScoreDao(Context context) {
        this.mContext = context;
        this.mScoreDbOpenHelper = new ScoreDbOpenHelper(mContext);
    }


    public List<Player> getScore(){
        mDatabase = mScoreDbOpenHelper.getWritableDatabase();

        List<Player> list = new ArrayList<Player>();
        Cursor mCursor = mDatabase.query("Score", new String[]{"player_id", "hole_no", "score"}, null, null, null, null, null);
        while (mCursor.moveToNext()){
            String player_id = mCursor.getString(0);
            String hole_no = mCursor.getString(1);
            String score = mCursor.getString(2);

            // Each row becomes its own Player with a one-entry score list, so a player with scores
            // on three holes comes back as three Player objects. The inner classes need a
            // ScoreJson instance before they can be created.
            Player p = new ScoreJson().new Player();
            p.player_id = player_id;
            List<Score> lists = new ArrayList<ScoreJson.Score>();
            Score s = new ScoreJson().new Score();
            s.hole_no = hole_no;
            s.user_par = score;
            lists.add(s);
            p.score = lists;
            list.add(p);
        }
        mDatabase.close();
        mCursor.close();
        return list;
    }

    /**
     * 插入离线成绩
     * @param player_id
     * @param hole_no
     * @param score
     */
    public void insertScore(String player_id, String hole_no, String score){
        mDatabase = mScoreDbOpenHelper.getWritableDatabase();

        ContentValues mContentValues = new ContentValues();
        mContentValues.put("player_id", player_id);
        mContentValues.put("hole_no", hole_no);
        mContentValues.put("score", score);
        // Nothing here checks for an existing row with the same player_id and hole_no, so repeated
        // calls add more rows unless the table's schema prevents it.
        mDatabase.insert("Score", null, mContentValues);
        mDatabase.close();
    }

    /**
     * 提交成绩删除离线数据
     * @param player_id
     * @param hole_no
     */
    public void deleteScore(String player_id, String hole_no) {
        mDatabase = mScoreDbOpenHelper.getWritableDatabase();
        // Rows must match on both columns, so the player's scores for other holes stay in place.
        mDatabase.delete("Score", "player_id = ? and hole_no = ?", new String[]{player_id, hole_no});
        mDatabase.close();
    }

    /**
     * 完成提交删除所有离线数据
     */
    public void deleteAllScore() {
        mDatabase = mScoreDbOpenHelper.getWritableDatabase();
        mDatabase.delete("Score", null, null);
        mDatabase.close();
    }

}
