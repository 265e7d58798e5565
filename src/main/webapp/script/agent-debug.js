// The agent application script, for debugging.
agentFramework.agent = { debug: true };
