/*
 * Keeps a single shared store of screen size, game type, team rank and team score, created lazily
 * on first use and read by screens such as the setup views.
 */
package soccer.champseuroinfinit;

/** 
 * TempSettings is a singleton that keeps track of settings that are activity dependent
 * i.e. resolution
 */
public class TempSettings {
    /**
     * Index 0 always holds the larger dimension and index 1 the smaller.
     */
    private int[] resolution = new int[2];
    private String gameType;
    int teamRank = 0;
    int teamScore= 0;
    
    private static volatile TempSettings instance = null;
    public static TempSettings getInstance() {
        // A volatile field plus a second check inside the lock make sure only one instance is
        // created when threads race.
        if (instance == null) {
        	synchronized (TempSettings.class) {
                if (instance == null) {
                    instance = new TempSettings();
                }
            }
        }
        return instance;
    }
    
    public void setResolution(int x,int y){
    	// The order is normalised: setResolution(480, 800) stores 800 then 480, the same as
    	// setResolution(800, 480).
    	if(x>y){
    		resolution[0]=x;
            resolution[1]=y;
    	}else{
    		resolution[0]=y;
            resolution[1]=x;
    	}
    }
    public int[] getResolution(){
    	return resolution;
    }
    public int getResolution(int pos){
    	return resolution[pos];
    }
    public void setType(String type){
    	gameType = type;
    }
    public String getType(){
    	return gameType;
    }
    public void setTeamRank(int rank){
    	teamRank = rank;
    }
    public int getTeamRank(){
    	return teamRank;
    }
    public void setTeamScore(int score){
    	teamScore = score;
    }
    public int getTeamScore(){
    	return teamScore;
    }

}
