/**
 * Connects to MongoDB, loads the commune and department CSV files named by the two arguments, then
 * builds and stores regions.
 */
public class Main {

	public static void main(String[] args) {
		MongoUtils.connect();
		
		ReadCSV obj = new ReadCSV();
		obj.parseCommune(args[0]);
		obj.parseDepartement(args[1]);
		
		Region.createRegions();
		for(Region r : Region.getRegions()){
			r.majImmigration();
			r.majRevenu();
			r.majChomage();
			r.insert();
		}
		
		MongoUtils.close();
	}

}
