package fenrotro.model;

public class SessionData
{
	private boolean loginCompleted = false;

	
	public SessionData()
	{
		
	}
	
	
	/// <summary>
	/// Se vacia todo.
	/// </summary>
	public void clearData()
	{
		defaultValues(false);
	}
	
	
	/// <summary>
	/// Seteos de la session. Se limpia todo menos los datos harcoded.
	/// </summary>
	public void clearDataForANewQuote()

	{
		defaultValues(true);
	}
	

	/// <summary>
	/// Si keepHardcodedFields = true no limpia el estado de login
	/// </summary>
	private void defaultValues(boolean keepHardcodedFields)
	{
		if (!keepHardcodedFields)
			this.loginCompleted = false;
	}
	
	

	
	
	
	public void setLogginCompleted(boolean _value)
	{
		this.loginCompleted = _value;
	}
	
	public boolean getLogginCompleted()
	{
		return this.loginCompleted;
	}

}
