package com.veldetia.cs.os.exec;

import java.io.ByteArrayOutputStream;

import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.PumpStreamHandler;
import org.apache.tools.ant.types.Commandline;

/**
 * Executor that runs the command with Apache Ant's Execute task, capturing standard output and
 * error together.
 */
public class AntExecutor implements Executor {

  public Result execute(String command) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Execute execute = new Execute(new PumpStreamHandler(output));
    execute.setCommandline(Commandline.translateCommandline(command));
    int status = execute.execute();
    return new Result(output.toString(), status);
  }
}
