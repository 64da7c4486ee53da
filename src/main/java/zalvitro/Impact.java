package zalvitro;

/*
 * Interface to set physics impact to a variable.
 */
public interface Impact {

	/**
	 * Implementations store the impact value of a physics contact.
	 */
	public void setImpact(float impact);
	
}
