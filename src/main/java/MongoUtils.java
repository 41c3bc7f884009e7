/*
 * Holds one shared client and its "elections" database for all classes; connect must run before
 * getDB or close, and getDB returns null until then.
 */
import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;

public class MongoUtils {
	private static MongoClient client;
	private static DB db;
	
	//Connexion au serveur donné par la propriété mongo.uri
	public static void connect(){
		client = new MongoClient(new MongoClientURI(System.getProperty("mongo.uri", "mongodb://localhost:27017")));
		db = client.getDB("elections");
	}
	
	public static DB getDB(){
		return db;
	}
	
	public static void close(){
		client.close();
	}
}
